package com.draterex.chestnutvpn.service.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.CloseServiceActivity;

import app.util.AppPrefs;
import settings.VpnSettingsStore;
import vpn.engine.TunnelEngine;
import vpn.start.VpnProfile;

/**
 * The VPN service: loads the profile that VpnStarter saved, runs the tunnel engine for its first
 * server and keeps a foreground notification (shown only while notifications are allowed) that
 * opens CloseServiceActivity.
 *
 * The engine's state and byte counts are published in the static fields below (written from the
 * engine's thread) and handed to statusListener, if one is set.
 */
public class ChestNutService extends VpnService implements TunnelEngine.Listener {
    private static final String CHANNEL_ID = "vpn_service";

    public interface StatusListener {
        // Called on the engine's thread.
        void onStateChanged(String state);

        // Totals since the connect and the amounts of the last second, in bytes.
        void onByteCount(long in, long out, long diffIn, long diffOut);
    }

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service is running.
     * VpnDisconnector relies on this.
     */
    public static ChestNutService instance;

    /**
     * These fields are volatile because the engine's thread writes them while other threads read
     * them. They are written one at a time, so a reader may see bytesIn from one update and
     * bytesOut from the one before.
     */
    public static volatile String state = TunnelEngine.STATE_NOPROCESS;
    public static volatile long bytesIn;
    public static volatile long bytesOut;
    public static volatile long speedIn;
    public static volatile long speedOut;

    /**
     * Each reader copies this to a local first, so clearing it concurrently cannot cause a null
     * call between the check and the call.
     */
    public static volatile StatusListener statusListener;

    public boolean allowNotify;
    /**
     * The same id is used for startForeground and notify, so an update replaces the foreground
     * notification instead of adding a second one.
     */
    public int notificationId = 1;
    public Notification notification;

    private TunnelEngine engine;
    private VpnProfile profile;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This is read only once per service instance. A later change of the preference applies
        // from the next service creation.
        allowNotify = AppPrefs.isNotifyAllowed(this);
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.vpn_notification_channel))
                        .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must go to the foreground in any case;
        // without permission to notify it leaves the foreground again at once.
        notification = buildNotification(getString(R.string.vpn_state_connecting));
        startForeground(notificationId, notification);
        if (!allowNotify)
            stopForeground(true);

        // A null intent or a missing extra passes a null uuid to loadProfile.
        String uuid = intent == null ? null : intent.getStringExtra(VpnProfile.EXTRA_PROFILE_UUID);
        VpnProfile vpnProfile = VpnSettingsStore.loadProfile(this, uuid);
        // With no profile or no servers the service stops at once, which also drops the foreground
        // notification.
        if (vpnProfile == null || vpnProfile.mConnections.isEmpty()) {
            stopVpn();
            return START_NOT_STICKY;
        }

        // A new start replaces the tunnel that is running.
        if (engine != null)
            engine.stop();
        profile = vpnProfile;
        // The counters restart at zero for each new tunnel.
        bytesIn = 0;
        bytesOut = 0;
        speedIn = 0;
        speedOut = 0;
        // Only the first server is used; any other remotes are ignored.
        VpnProfile.Connection connection = profile.mConnections.get(0);
        engine = new TunnelEngine(this);
        engine.start(connection.mServerName, connection.mServerPort, connection.mUseUdp);
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onStateChanged(String newState) {
        setState(newState);
        // Only the connected state changes the text; other states keep the text shown last.
        // profile is set before the engine starts, so it is not null here.
        if (TunnelEngine.STATE_CONNECTED.equals(newState))
            updateNotification(getString(R.string.vpn_state_connected, profile.mName));
    }

    @Override
    public void onByteCount(long in, long out, long diffIn, long diffOut) {
        bytesIn = in;
        bytesOut = out;
        speedIn = diffIn;
        speedOut = diffOut;
        StatusListener listener = statusListener;
        if (listener != null)
            listener.onByteCount(in, out, diffIn, diffOut);
    }

    private static void setState(String newState) {
        state = newState;
        StatusListener listener = statusListener;
        if (listener != null)
            listener.onStateChanged(newState);
    }

    private Notification buildNotification(String text) {
        Intent intent = new Intent(this, CloseServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists from Android 6. Android 12 and later require a mutability flag.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 and the same intent give one shared PendingIntent, which
        // FLAG_UPDATE_CURRENT refreshes in place.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_notify)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    // The stored notification always shows the latest text; it is posted only while allowed.
    private void updateNotification(String text) {
        notification = buildNotification(text);
        if (allowNotify)
            NotificationManagerCompat.from(this).notify(notificationId, notification);
    }

    /**
     * Stops the tunnel, drops the notification and ends the service.
     */
    public void stopVpn() {
        if (engine != null) {
            engine.stop();
            engine = null;
        }
        // NOPROCESS is published even when no engine was running.
        setState(TunnelEngine.STATE_NOPROCESS);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onRevoke() {
        // The user revoked the VPN in the system settings or another VPN took over.
        stopVpn();
    }

    @Override
    public void onDestroy() {
        // After stopVpn the engine is already null, so NOPROCESS is not published twice.
        if (engine != null) {
            engine.stop();
            engine = null;
            setState(TunnelEngine.STATE_NOPROCESS);
        }
        instance = null;
        super.onDestroy();
    }
}
