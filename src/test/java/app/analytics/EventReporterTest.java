/*
 * Checks EventReporter against a local BackendServer that records the pipe-separated records it
 * receives. The first test sends an ad event and checks its fields. The second stops the server so
 * that records stay pending and are saved under the day's key in the "req_param" preferences, then
 * checks that they are sent after a later successful request. The third builds a new reporter over
 * prepared preferences to check the day filter and the user type. The first two tests share
 * MyApplication.reporter, and the server is stopped once after all tests.
 */
package app.analytics;

import android.content.SharedPreferences;

import com.draterex.chestnutvpn.MyApplication;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import testutil.Wait;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    private static String record(String ending) {
        // The server adds records from its own thread, so the list is read under its lock.
        synchronized (BackendServer.events) {
            for (String e : BackendServer.events) {
                if (e.endsWith(ending)) return e;
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("req_param", 0);
    }

    /** The preferences file as written to disk, which a restarted process reads. */
    private static String onDisk() {
        try {
            // A missing file reads as empty, so a wait on it just keeps polling.
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/req_param.xml").toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    private static String day(long time) {
        // Gives the yyyyMMdd day string that the reporter puts before "_req_param" in its
        // preference keys.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
    }

    @Test
    public void adEventIsSentAsPipeRecordAndAccepted() throws Exception {
        BackendServer.start();
        EventReporter reporter = MyApplication.reporter;
        reporter.reportAdEvent("tradplus", 7, "2");
        // The record ends with the ad source code, 3 for "tradplus", then 7 and "2".
        Wait.until(() -> record("|3|7|2") != null);
        // A limit of -1 keeps trailing empty fields, so every record splits into exactly 14
        // fields.
        String[] f = record("|3|7|2").split("\\|", -1);
        assertEquals(14, f.length);
        assertEquals("v0036", f[0]);
        // Field 1 is a 32-character id; the second test shows it is the same id that keys
        // pendingRequests.
        assertEquals(32, f[1].length());
        assertEquals("0", f[2]);
        assertEquals("0", f[5]);
        assertEquals("com.draterex.chestnutvpn", f[6]);
        assertEquals("", f[10]);
        // A successful send removes the request from memory and from the saved set.
        assertTrue(reporter.pendingRequests.isEmpty());
        assertTrue(reporter.loadSavedRequests().isEmpty());
    }

    @Test
    public void failedRecordIsKeptForTheDayAndResentAfterALaterSuccess() throws Exception {
        BackendServer.stop();
        EventReporter reporter = MyApplication.reporter;
        reporter.reportAdEvent("facebook", 5, "kept");
        // With the server down, the request stays in memory and is saved under today's key.
        Wait.until(() -> reporter.pendingRequests.size() == 1 && !reporter.loadSavedRequests().isEmpty());
        String id = reporter.pendingRequests.keySet().iterator().next();
        Set<String> saved = prefs().getStringSet(day(System.currentTimeMillis()) + "_req_param", null);
        assertEquals(1, saved.size());
        // Each saved entry has the form "id*payload".
        assertTrue(saved.iterator().next().startsWith(id + "*"));
        reporter.reportAdEvent("facebook", 5, "also kept");
        // Two saved entries give three pieces when the file is split on '*'.
        Wait.until(() -> onDisk().split("\\*").length == 3); // both entries reach the file

        BackendServer.start();
        reporter.reportAdEvent("facebook", 5, "later");
        // The kept records go out once the server is back, after the new request succeeds.
        Wait.until(() -> record("|1|5|kept") != null && record("|1|5|also kept") != null && reporter.pendingRequests.isEmpty()
                && reporter.inFlight.isEmpty()); // a success clears the in-flight mark after the queue
        assertEquals(id, record("|1|5|kept").split("\\|")[1]);
        assertNotNull(record("|1|5|later"));
    }

    @Test
    public void newReporterDropsYesterdaysQueueReloadsTodaysAndKnowsTheUserType() {
        long now = System.currentTimeMillis();
        String today = day(now) + "_req_param";
        String yesterday = day(now - 24 * 3600_000L) + "_req_param";
        prefs().edit().putStringSet(yesterday, new HashSet<>(Collections.singleton("old*x")))
                .putStringSet(today, new HashSet<>(Collections.singleton("id1*payload")))
                .putString("user_type", "20000101").commit();
        EventReporter reporter = new EventReporter(RuntimeEnvironment.getApplication());
        // Only today's "id1*payload" entry is loaded, keyed by the part before '*'.
        assertEquals(Collections.singleton("id1"), reporter.pendingRequests.keySet());
        // The reporter removes yesterday's key from the preferences when it is built.
        assertFalse(prefs().contains(yesterday));
        assertTrue(prefs().contains(today));
        // A stored day other than today gives user type 1.
        assertEquals(1, reporter.getUserType());
        prefs().edit().remove("user_type").commit();
        // With no stored day the reporter writes today's and returns 0. The next call finds
        // today's day and returns 0 again.
        assertEquals(0, reporter.getUserType());
        assertEquals(0, reporter.getUserType());
        assertEquals(day(now), prefs().getString("user_type", null));
    }
}
