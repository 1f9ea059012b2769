/*
 * Gathers instrument reports from the report directory, keeps only the valid ones and sorts them
 * with AnrReportComparator. It then posts the first five or fewer as "anr_reports", and clears
 * those same reports only after a successful response. CrashShieldHandler guards the whole
 * routine.
 */
package anr;

import com.facebook.internal.instrument.InstrumentUtility;
import com.facebook.internal.instrument.InstrumentData;
import app.social.ReportFileFilter;

import com.facebook.GraphRequest;
import com.facebook.internal.Utility;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

public final class AnrReporter {
    public static final AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Posts up to five crash reports and deletes their files once the server confirms success. Any
     * Throwable goes to CrashShieldHandler.handleThrowable.
     */
    public static final void uploadAnrReports() {
        // Skips all work once CrashShieldHandler has marked this class.
        if (CrashShieldHandler.isObjectCrashing(AnrReporter.class)) {
            return;
        }
        try {
            if (Utility.isDataProcessingRestricted()) {
                return;
            }
            File dir = InstrumentUtility.getInstrumentReportDir();
            // A missing directory or failed listing becomes an empty array. sendReports posts
            // nothing for an empty JSON array.
            File[] listedFiles = dir == null ? null : dir.listFiles(ReportFileFilter.instance);
            if (listedFiles == null) {
                listedFiles = new File[0];
            }
            List<InstrumentData> reports = new ArrayList(listedFiles.length);
            for (File f : listedFiles) {
                // Each listed file is loaded into an InstrumentData before filtering.
                reports.add(InstrumentData.Builder.load(f));
            }
            Collection sourceCrashOnly = new ArrayList();
            for (Object element : reports) {
                if (((InstrumentData) element).isValid()) {
                    sourceCrashOnly.add(element);
                }
            }
            // The order from InstrumentData.compareTo decides which reports fall within the first
            // five.
            List<InstrumentData> crashReports = CollectionsKt.sortedWith(sourceCrashOnly, AnrReportComparator.instance);
            JSONArray reportsJson = new JSONArray();
            // Send at most five reports; delete them once the server reports success
            int itemCount = Math.min(crashReports.size(), 5);
            Iterator rangeIterator = RangesKt.until(0, itemCount).iterator();
            while (rangeIterator.hasNext()) {
                // For example, seven valid reports give indices 0 to 4, and reports 5 and 6 wait
                // for a later run.
                reportsJson.put(crashReports.get(((IntIterator) rangeIterator).nextInt()));
            }
            InstrumentUtility.sendReports("anr_reports", reportsJson, new GraphRequest.Callback() {
                @Override
                public final void onCompleted(GraphResponse graphResult) {
                    JSONObject body;
                    try {
                        // The response needs no error, a JSON body and "success" true. A missing
                        // key throws JSONException, which is swallowed, so nothing is cleared.
                        if (graphResult.getError() == null && (body = graphResult.getJSONObject()) != null && body.getBoolean("success")) {
                            for (InstrumentData report : crashReports.subList(0, itemCount)) {
                                // The subList covers the same indices that were put into the
                                // array.
                                report.clear();
                            }
                        }
                    } catch (JSONException unused) {
                    }
                }
            });
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, AnrReporter.class);
        }
    }
}
