/*
 * Checks the app-open ad across one background-and-return cycle by counting the event records the
 * backend stub collects, matched by their ending. Starting a FAQ screen in the foreground must
 * give one record ending |3|0|1 and one ending |3|0|0, and none ending |3|0|2. After pause, one
 * idle second, stop and a return to the front, one |3|0|2 record appears and exit_ad_time is
 * refreshed to within ten seconds of now. A second pair of |3|0|0 and |3|0|1 records then follows.
 */
package com.draterex.chestnutvpn.ad;

import com.draterex.chestnutvpn.activities.FaqActivity;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import app.util.AppPrefs;
import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import testutil.Wait;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenAdTest {

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Holds the list's lock while streaming it, so that records added while the test polls do not
     * interleave with the count.
     */
    private static int count(String ending) {
        synchronized (BackendServer.events) {
            return (int) BackendServer.events.stream().filter(e -> e.endsWith(ending)).count();
        }
    }

    @Test
    public void openAdLoadsInForegroundShowsOnReturnAndReloadsAfterClose() throws Exception {
        BackendServer.start();
        // The host's part of the library's manifest entry: its provider starts the process lifecycle.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.draterex.chestnutvpn.lifecycle-process");
        ActivityController<FaqActivity> screen = Robolectric.buildActivity(FaqActivity.class).setup();
        Wait.until(() -> count("|3|0|1") == 1);
        assertEquals(1, count("|3|0|0"));
        assertEquals(0, count("|3|0|2"));

        screen.pause();
        // The lifecycle library reports the app stopped only after a short delay, so a second of
        // looper time passes before stop.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.stop();
        screen.restart().start().resume();
        Wait.until(() -> count("|3|0|2") == 1);
        long shown = AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).getLong("exit_ad_time", 0L);
        assertTrue(System.currentTimeMillis() - shown < 10000L);
        Wait.until(() -> count("|3|0|1") == 2);
        assertEquals(2, count("|3|0|0"));
    }
}
