/*
 * Runs SplashActivity's startup against an in-process BackendServer and checks both the path to
 * HomeActivity and the dialogs shown when the backend is down, when a reply fails or holds no
 * servers, and when no network is connected. Tests stub routes with BackendServer.reply, and
 * tearDown resets the two stubbed routes so later tests get the default replies. The splash's HTTP
 * work runs on OkHttp threads, so waitFor and idle alternate real sleeps with advancing the main
 * looper until a condition holds.
 */
package com.draterex.chestnutvpn.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.api.JniManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.util.AppPrefs;
import backend.BackendServer;
import start.HostNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The startup against the backend stand-in: splash -> home, and the startup's error paths. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartupTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // events is cleared so that only this test's reports are matched.
        BackendServer.events.clear();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.prefs = null;
        // Both flags start true so the test can see the startup clear them from the config reply.
        MyApplication.updateEnabled = true;
        MyApplication.forceUpdate = true;
        HostNetwork.connectWifi(app);
    }

    @After
    public void tearDown() {
        // Each stubbed route is reset with status 0 and no body after every test.
        for (String route : new String[]{"app/init", "app/certificate"}) {
            BackendServer.reply(route, 0, null);
        }
    }

    @Test
    public void startupStoresConfigShowsSplashAdAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Startup ends by starting HomeActivity; the intent is taken from the application shadow
        // once one appears.
        Intent next = waitForNextActivity();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The default config yields two type-1 servers and three type-2 servers, with JP first in
        // the priority list.
        assertEquals(2, AppPrefs.getServersByType(app, 1).size());
        assertEquals(3, AppPrefs.getServersByType(app, 2).size());
        assertEquals("JP", AppPrefs.getAppPriorityServers(app).get(0).getCountry());
        assertFalse(MyApplication.updateEnabled);
        assertFalse(MyApplication.forceUpdate);
        // The splash ad (place 0) was shown: its "shown" report reached the backend.
        waitFor(() -> BackendServer.events.stream().anyMatch(e -> e.endsWith("|3|0|2")));
        // Once the UDP certificate key is stored, the TCP one is read and decrypted through
        // JniManager, and it must begin like an OpenVPN client config.
        waitFor(() -> AppPrefs.getPrefs(app).contains("loop_udp.ovpn_1"));
        String stored = AppPrefs.getPrefs(app).getString("loop_tcp.ovpn_1", "");
        assertTrue(JniManager.decryptTun(stored).startsWith("client\ndev tun"));

        // Downloaded certificates are kept: a second start does not fetch them again.
        BackendServer.reply("app/certificate", 200, reply("{\"code\":200,\"data\":\"other\"}"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForNextActivity();
        // idle(1000) gives any certificate request time to finish before the stored value is
        // compared.
        idle(1000);
        assertEquals(stored, AppPrefs.getPrefs(app).getString("loop_tcp.ovpn_1", ""));
    }

    @Test
    public void backendDownShowsRetryOrExitAndRetryStartsAgain() throws Exception {
        // With the backend stopped the config request fails, and nothing is started while the
        // choice dialog shows.
        BackendServer.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.choiceDialog != null);
        assertShowing(splash.choiceDialog, "The server list could not be loaded.");
        assertNull(shadowOf(app).getNextStartedActivity());

        BackendServer.start();
        // Retry runs the startup again against the restarted backend, which reaches home and
        // closes the dialog.
        click(splash.choiceDialog, "Retry");
        assertEquals(HomeActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertFalse(splash.choiceDialog.isShowing());
        // Six nodes in all across the servers stored for type 0.
        assertEquals(6, AppPrefs.getServersByType(app, 0).stream().mapToInt(s -> s.getUseServerList().size()).sum());
    }

    @Test
    public void failedConfigRepliesShowRetryOrExit() throws Exception {
        // Two failing replies: an HTTP 500 with a plain body, and a 200 whose quoted body is not
        // valid base64; both must end in the same choice dialog.
        String[][] cases = {{"500", "error"}, {"200", "\"%not-base64%\""}};
        for (String[] c : cases) {
            BackendServer.reply("app/init", Integer.parseInt(c[0]), c[1]);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash ad (its config is served) has been shown and closed: home still waits.
            waitFor(() -> splash.choiceDialog != null && splash.loadState == 2 && splash.interstitial == null);
            assertShowing(splash.choiceDialog, "The server list could not be loaded.");
            // The status code serves as the assertion message, naming which case failed.
            assertNull(c[0], shadowOf(app).getNextStartedActivity());
            click(splash.choiceDialog, "Exit");
            // idle(600) runs the Exit handling before the finish check.
            idle(600);
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void replyWithoutServersShowsExitDialog() throws Exception {
        // A 200 config without server data and a reply whose JSON code is 500 both lead to the
        // exit dialog rather than the retry one.
        for (String json : new String[]{"{\"code\":200,\"data\":{\"update\":\"0,0\"}}", "{\"code\":500}"}) {
            BackendServer.reply("app/init", 200, reply(json));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> splash.exitDialog != null && splash.loadState == 2 && splash.interstitial == null);
            assertShowing(splash.exitDialog, "EXIT");
            assertNull(json, shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void noNetworkShowsNoticeThatClosesSplash() throws Exception {
        // Marks every network the connectivity service reports as disconnected before the splash
        // starts.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertShowing(splash.noticeDialog, app.getString(com.draterex.chestnutvpn.R.string.splash_no_network));
        click(splash.noticeDialog, "OK");
        idle(600);
        assertTrue(splash.isFinishing());
        // choiceDialog staying null shows the config-failure path was never taken.
        assertNull(splash.choiceDialog);
    }

    private static String reply(String json) throws Exception {
        // Encrypts the JSON with BackendServer.encrypt and wraps it in quotes, so the reply body
        // is a JSON string.
        return "\"" + BackendServer.encrypt(json) + "\"";
    }

    private static void assertShowing(Dialog dialog, String text) {
        assertTrue(dialog.isShowing());
        // The expected text doubles as the failure message, so a missing label is named.
        assertFalse(text, find(dialog, text).isEmpty());
    }

    private static void click(Dialog dialog, String text) {
        // Clicks the first view whose text matches; with no match, get(0) throws.
        find(dialog, text).get(0).performClick();
    }

    private static ArrayList<View> find(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private Intent waitForNextActivity() throws Exception {
        // peek leaves the intent queued, so the following get returns and consumes that same
        // intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    // Runs the main looper while the OkHttp threads answer, up to 10 s.
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) throws InterruptedException {
        // Advances the main looper in 50 ms steps, each followed by a 50 ms real sleep so
        // background threads progress; millis rounds up to a multiple of 50, e.g. 60 gives two
        // steps, and 0 does nothing.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
