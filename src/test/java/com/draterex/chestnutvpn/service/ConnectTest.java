/*
 * Robolectric tests of the connect flow: the home button, the VPN permission, the config checks
 * and the started service through to Connected, plus the reconnect after an apps-screen result.
 * Each test seeds a Wi-Fi host, a granted permission, an encoded config stored under t.ovpn and a
 * selected local node. It also swaps in a reporter that writes status and session lines into
 * reports. Teardown disconnects and cancels the progress timer. DisconnectTest reuses the static
 * helpers, so seed, stop, connected and the report format are shared by both classes.
 */
package com.draterex.chestnutvpn.service;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.FileName;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.service.core.ChestNutService;
import com.draterex.chestnutvpn.service.core.VpnDisconnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.analytics.EventReporter;
import app.util.AppPrefs;
import settings.VpnSettingsStore;
import start.HostNetwork;
import vpn.start.VpnProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.idle;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * The smallest config these tests treat as valid: client, a tun device, UDP and a CA block.
     * The malformed cases below drop the closing tag or the whole block.
     */
    static final String CONFIG = "client\ndev tun\nproto udp\n<ca>\nCA\n</ca>\n";
    /**
     * Static so that the anonymous reporter and DisconnectTest share one list; seed clears it
     * before each test.
     */
    static final List<String> reports = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A downloaded configuration for certificate "t.ovpn", the node to connect, reports recorded. */
    static void seed(Application app) {
        // Robolectric gives each test a new application, so the static preferences field left by
        // the previous test is nulled before getPrefs runs.
        AppPrefs.prefs = null;
        MyApplication.connectionState = 0;
        HostNetwork.connectWifi(app);
        ShadowVpnService.setPrepareResult(null); // permission given (the host's default asks)
        AppPrefs.getPrefs(app).edit().putBoolean("is_first", false).commit();
        AppPrefs.saveString(app, "t.ovpn", encode(CONFIG));
        HomeActivity.selectedNode = node("t.ovpn");
        reports.clear();
        // Keeps only the ip, the code and the status, or whether any bytes came down, so tests
        // compare fixed strings instead of timing and byte values.
        MyApplication.reporter = new EventReporter(app) {
            @Override
            public void reportStatus(String ip, int code, int status, long ms) {
                reports.add(ip + " status " + code + " " + status);
            }

            @Override
            public void reportTiming(String ip, int code, long ms, long upMax, long downMax, long up, long down) {
                reports.add(ip + " session " + code + " " + (down > 0));
            }
        };
    }

    static void stop() {
        // Also cancels the home screen's progress timer when one exists, so it does not keep
        // running into the next test.
        VpnDisconnector.disconnect();
        if (HomeActivity.instance != null && HomeActivity.instance.progressTimer != null)
            HomeActivity.instance.progressTimer.cancel();
    }

    @Before
    public void setUp() {
        seed(app);
    }

    @After
    public void tearDown() {
        stop();
    }

    static String encode(String text) {
        // Replaces '-' with '+' and '_' with '/' in the encrypted text, so that the stored config
        // uses those two characters.
        return JniManager.encrypt(text).replace('-', '+').replace('_', '/');
    }

    /**
     * Port 1194 is given as a string and proc type is left unset. The first test sets proc type to
     * 1, and that reaches the profile as mUseUdp false.
     */
    static NodePojo node(String certificate) {
        NodePojo n = new NodePojo();
        n.setIp("127.0.0.1");
        n.setPort("1194");
        n.setCountry("Testland");
        n.setCertificate(certificate);
        return n;
    }

    static String label(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.home_status_text)).getText().toString();
    }

    static List<String> events() {
        List<String> out = new ArrayList<>();
        // Keeps the second space-separated word of each analytics log message, so a message with
        // no space would make the indexing throw.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            out.add(item.msg.split(" ")[1]);
        return out;
    }

    static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Returns the newest message under the tag, and throws if nothing has been logged.
        return logs.get(logs.size() - 1).msg;
    }

    /** The service the connect asked for, run by the host as Android would. */
    static ChestNutService startService(Application app) {
        // getNextStartedService removes the intent it returns, so each call takes the next
        // recorded start. Robolectric does not run services itself, so create and startCommand are
        // driven here.
        Intent start = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(ChestNutService.class, start).create().startCommand(0, 1).get();
    }

    /** Waits (real time: the engine and the progress timer are threads) for "Connected". */
    static String waitConnected(HomeActivity home) throws InterruptedException {
        String percent = "";
        // At most 400 rounds of 50 ms sleep plus 50 ms of looper time, about 20 seconds of real
        // time. The last progress text read is returned so callers can check it reached 100%.
        for (int i = 0; i < 400 && !"Connected".equals(label(home)); i++) {
            Thread.sleep(50);
            idle(50);
            percent = ((TextView) home.findViewById(R.id.home_progress_text)).getText().toString();
        }
        assertEquals("Connected", label(home));
        return percent;
    }

    static HomeActivity connected(Application app) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_connect_button).performClick();
        startService(app);
        waitConnected(home);
        // Gives traffic up to 3 seconds (60 × 50 ms) to show a nonzero downTotal, and returns
        // without failing if none arrives.
        for (int i = 0; i < 60 && home.downTotal == 0; i++)
            Thread.sleep(50);
        return home;
    }

    @Test
    public void connectAfterVpnPermissionRunsTheServiceToConnected() throws Exception {
        HomeActivity.selectedNode.setProcType(1); // TCP
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A non-null prepare result makes the connect ask the system for permission with this
        // intent.
        ShadowVpnService.setPrepareResult(new Intent("vpn.CONFIRM"));
        View button = home.findViewById(R.id.home_connect_button);
        button.performClick();
        // denied: nothing starts
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Disconnected", label(home));
        // allowed: the system dialog returns OK without data, the connect goes on
        button.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("vpn.CONFIRM", ask.intent.getAction());
        // Cleared before the OK arrives, so a further prepare call during the resumed connect
        // reports permission as given.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("Connecting...", label(home));
        ChestNutService service = startService(app);
        // The profile built for this connect holds the node's address and port, and proc type 1
        // appears as mUseUdp false.
        VpnProfile.Connection remote = VpnSettingsStore.currentProfile.mConnections.get(0);
        assertEquals("127.0.0.1 1194 false", remote.mServerName + " " + remote.mServerPort + " " + remote.mUseUdp);

        assertEquals("100%", waitConnected(home));
        assertEquals(2, MyApplication.connectionState);
        assertEquals("CONNECTED", HomeActivity.connectionState);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_connected_animation).getVisibility());
        // The connected notice is expected under notification id 1, with the node's ip in its
        // text.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Connected to 127.0.0.1", shadowOf(shown).getContentText());
        for (int i = 0; i < 40 && home.downTotal == 0; i++)
            Thread.sleep(50);
        // Both directions and the peaks are checked after up to 2 more seconds (40 × 50 ms) of
        // waiting for downloaded bytes.
        assertTrue(home.downTotal > 0 && home.downMax > 0 && home.upTotal > 0);
    }

    @Test
    public void malformedMissingOrEmptyConfigurationEndsInTheErrorPath() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each row holds the certificate name, the config text and the text the error event must
        // contain: an unclosed CA block, no CA block, and a node with certificate FileName.COO3
        // while the valid config sits under t.ovpn.
        String[][] cases = {
                {"t.ovpn", "client\ndev tun\n<ca>\nCA\n", "Missing </ca> for <ca>"},
                {"t.ovpn", "client\ndev tun\n", "The configuration has no CA certificate"},
                {FileName.COO3, CONFIG, "Not a client configuration"}};
        for (String[] c : cases) {
            AppPrefs.saveString(app, "t.ovpn", encode(c[1]));
            HomeActivity.selectedNode = node(c[0]);
            home.findViewById(R.id.home_connect_button).performClick();
            // No service start, the label and state reset, and the error event are checked right
            // away. The failure dialog must be showing first and gone after 2.5 seconds of idle
            // time.
            idle(0);
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals("Disconnected", label(home));
            assertEquals(0, MyApplication.connectionState);
            assertTrue(lastEvent(), lastEvent().contains("server_connect_error") && lastEvent().contains(c[2]));
            Dialog failed = ShadowDialog.getLatestDialog();
            assertTrue(failed.isShowing());
            idle(2500);
            assertFalse(failed.isShowing());
        }
        // Each of the three failures reports status code 0 with status 2 once.
        assertEquals("[127.0.0.1 status 0 2, 127.0.0.1 status 0 2, 127.0.0.1 status 0 2]", reports.toString());
    }

    @Test
    public void appsResultWhileConnectedReportsDisconnectsAndReconnects() throws Exception {
        // Packages a and b are stored under all_pkgname before connecting, and the first profile
        // must allow exactly these.
        AppPrefs.getPrefs(app).edit().putStringSet("all_pkgname", new HashSet<>(Arrays.asList("a", "b"))).commit();
        HomeActivity home = connected(app);
        assertEquals("[a, b]", VpnSettingsStore.currentProfile.mAllowedAppsVpn.toString());
        AppPrefs.saveProxyAllApps(app, false); // the apps screen saved a choice
        AppPrefs.saveProxyApps(app, new HashSet<>(Arrays.asList("b")));
        // Captured before the apps result, so the stop check below looks at the service that was
        // running then.
        ChestNutService service = ChestNutService.instance;
        home.findViewById(R.id.home_menu).performClick();
        home.menuPopup.getContentView().findViewById(R.id.menu_apps).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        // A result with tag "app" reports the session as code 2 with traffic, stops the running
        // service and shows the "Enabling settings..." dialog.
        shadowOf(home).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("tag", "app"));
        assertEquals("[127.0.0.1 session 2 true]", reports.toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
        TextView title = home.dialog.findViewById(R.id.dialog_title);
        assertEquals("Enabling settings...", title.getText().toString());
        // After 2.1 seconds the dialog is still up and nothing has started. By 2.2 seconds it has
        // closed, a new start has been requested in connect mode 2, and the profile allows only
        // package b.
        idle(2100);
        assertTrue(home.dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        idle(100);
        assertFalse(home.dialog.isShowing());
        assertEquals("Connecting...", label(home));
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals(2, home.connectMode);
        assertEquals("[b]", VpnSettingsStore.currentProfile.mAllowedAppsVpn.toString());
    }
}
