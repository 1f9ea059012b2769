/*
 * Robolectric tests of the ways a connection ends: the plain dialog while connecting, the ad
 * dialog once connected, the close screen opened from the service notification, and the notify
 * switch in settings. Each test is wrapped in ConnectTest's seed and stop and uses its helpers for
 * connecting, reading the status label, the reports and the analytics event names. In every dialog
 * here the secondary button keeps the connection and the primary one ends it. press checks that
 * the dialog closes in both cases.
 */
package com.draterex.chestnutvpn.service;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.CloseServiceActivity;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.SettingsActivity;
import com.draterex.chestnutvpn.service.core.ChestNutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppPrefs;

import static com.draterex.chestnutvpn.service.ConnectTest.connected;
import static com.draterex.chestnutvpn.service.ConnectTest.events;
import static com.draterex.chestnutvpn.service.ConnectTest.label;
import static com.draterex.chestnutvpn.service.ConnectTest.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.idle;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ConnectTest.seed(app);
    }

    @After
    public void tearDown() {
        ConnectTest.stop();
    }

    /**
     * Clicks the button, runs pending main-thread work, and fails if the dialog is still showing
     * afterwards, whichever button it was.
     */
    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stopWhileConnectingAsksWithThePlainDialog() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View button = home.findViewById(R.id.home_connect_button);
        button.performClick();
        // until the engine runs, the progress stops at the cap of NOPROCESS
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("10%", ((TextView) home.findViewById(R.id.home_progress_text)).getText().toString());
        // The service is started only now, so both stop attempts below happen while the connection
        // is still in progress.
        ChestNutService service = ConnectTest.startService(app);
        button.performClick();
        // Secondary keeps connecting: the label stays "Connecting..." and the service has not
        // stopped itself.
        press(home.disconnectDialog, R.id.dialog_secondary);
        assertEquals("Connecting...", label(home));
        assertFalse(shadowOf(service).isStoppedBySelf());
        button.performClick();
        // Primary makes the service stop itself, resets the label and state, reports status code 0
        // with status 4, and logs server_disconnect.
        press(home.disconnectDialog, R.id.dialog_primary);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Disconnected", label(home));
        assertEquals(0, MyApplication.connectionState);
        assertEquals("[127.0.0.1 status 0 4]", reports.toString());
        assertTrue(events().contains("server_disconnect"));
    }

    @Test
    public void disconnectWhenConnectedAsksWithTheAdDialogAndReportsTheSession() throws Exception {
        HomeActivity home = connected(app);
        ChestNutService service = ChestNutService.instance;
        View row = home.findViewById(R.id.home_node_row);
        // While connected, the node row opens the ad dialog. Secondary leaves the connection state
        // at 2.
        row.performClick();
        press(home.adDisconnectDialog, R.id.dialog_secondary);
        assertEquals(2, MyApplication.connectionState);
        row.performClick();
        // Primary ends the session, which is reported once as code 1 with traffic and logged as
        // server_dis.
        press(home.adDisconnectDialog, R.id.dialog_primary);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Disconnected", label(home));
        assertEquals(0, MyApplication.connectionState);
        assertEquals("[127.0.0.1 session 1 true]", reports.toString());
        assertTrue(events().contains("server_dis"));
    }

    /** The screen the service's notification opens, closed with the given button. */
    private static void closeScreen(ChestNutService service, int button) {
        // Reads back the intent saved in the notification's PendingIntent and opens the close
        // screen with it, as a tap on the notification would.
        Intent open = shadowOf(service.notification.contentIntent).getSavedIntent();
        CloseServiceActivity screen = Robolectric.buildActivity(CloseServiceActivity.class, open).setup().get();
        press(screen.dialog, button);
        assertTrue(screen.isFinishing());
        // The screen finishes after either button, but the service stops itself only for primary.
        assertEquals(button == R.id.dialog_primary, shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationOpensTheCloseServiceScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_connect_button).performClick();
        // The first close hits a service that is still connecting, and primary returns the label
        // to Disconnected.
        closeScreen(ConnectTest.startService(app), R.id.dialog_primary);
        assertEquals("Disconnected", label(home));
        home = connected(app);
        ChestNutService service = ChestNutService.instance;
        // The same connected service is closed twice: secondary keeps it Connected, and primary
        // then ends it.
        closeScreen(service, R.id.dialog_secondary);
        assertEquals("Connected", label(home));
        closeScreen(service, R.id.dialog_primary);
        assertEquals("Disconnected", label(home));
        assertEquals(0, MyApplication.connectionState);
    }

    @Test
    public void notifySwitchMovesTheRunningServiceOutOfAndIntoTheForeground() {
        // Starts connecting so that a running service exists for the settings switch to act on.
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.home_connect_button).performClick();
        ChestNutService service = ConnectTest.startService(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton notify = settings.findViewById(R.id.settings_notify_switch);
        assertTrue(notify.isChecked());
        // Turning the switch off takes the service out of the foreground and clears both its
        // allowNotify flag and the saved preference.
        notify.performClick();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(service.allowNotify || AppPrefs.isNotifyAllowed(app));
        // Turning it back on puts the service's own notification object back into the foreground
        // and sets both values again.
        notify.performClick();
        assertFalse(shadowOf(service).isForegroundStopped());
        assertSame(service.notification, shadowOf(service).getLastForegroundNotification());
        assertTrue(service.allowNotify && AppPrefs.isNotifyAllowed(app));
    }
}
