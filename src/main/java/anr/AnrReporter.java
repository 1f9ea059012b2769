package anr;

import app.social.SocialClient;
import app.social.SocialReport;
import app.social.ReportFileFilter;

import com.facebook.GraphRequest;
import com.facebook.internal.qqqq_2;

import guard.CrashGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import graph.GraphResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ranges.Ranges;

import collections.CollectionUtils;
import collections.IntIterator;

public final class AnrReporter {
    public static final AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Posts up to five crash reports and deletes their files once the server confirms success. Any
     * Throwable goes to CrashGuard.handle.
     */
    public static final void uploadAnrReports() {
        // Skips all work once CrashGuard has marked this class.
        if (CrashGuard.isGuarded(AnrReporter.class)) {
            return;
        }
        try {
            if (qqqq_2.ccc()) {
                return;
            }
            File dir = SocialClient.getAnrDirectory();
            // A missing directory or failed listing becomes an empty array. An empty JSON array is
            // still posted.
            File[] listedFiles = dir == null ? null : dir.listFiles(ReportFileFilter.instance);
            if (listedFiles == null) {
                listedFiles = new File[0];
            }
            List<SocialReport> reports = new ArrayList(listedFiles.length);
            for (File f : listedFiles) {
                reports.add(SocialReport.Factory.create(f));
            }
            Collection sourceCrashOnly = new ArrayList();
            for (Object element : reports) {
                if (((SocialReport) element).isCrashReport()) {
                    sourceCrashOnly.add(element);
                }
            }
            List<SocialReport> crashReports = CollectionUtils.sortWith(sourceCrashOnly, AnrReportComparator.instance);
            JSONArray reportsJson = new JSONArray();
            // Send at most five reports; delete them once the server reports success
            int itemCount = Math.min(crashReports.size(), 5);
            // Yields indices 0 to itemCount-1. With eight reports, indices 0 to 4 are sent.
            Iterator rangeIterator = Ranges.until(0, itemCount).iterator();
            while (rangeIterator.hasNext()) {
                reportsJson.put(crashReports.get(((IntIterator) rangeIterator).nextInt()));
            }
            SocialClient.postRequest("anr_reports", reportsJson, new GraphRequest.nn_2() {
                @Override
                public final void nn(GraphResult graphResult) {
                    JSONObject body;
                    try {
                        // A body without "success" throws JSONException. It is ignored, and the
                        // files are kept.
                        if (graphResult.error == null && (body = graphResult.body) != null && body.getBoolean("success")) {
                            for (SocialReport socialReport : crashReports) {
                                SocialClient.deleteFile(socialReport.path);
                            }
                        }
                    } catch (JSONException unused) {
                    }
                }
            });
        } catch (Throwable th) {
            CrashGuard.handle(th, AnrReporter.class);
        }
    }
}
