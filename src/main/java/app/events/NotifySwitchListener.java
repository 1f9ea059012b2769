/*
 * Reacts to the notification switch in settings. It updates the static
 * SettingsActivity.allowAppNotify, saves it as allow_app_notify in AppPrefs, and applies it to the
 * running ChestNutService if one exists. The save and the service change are in separate try
 * blocks, so a failed save is reported through SpeedTestReporter and the service change still goes
 * ahead.
 */
package app.events;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.analytics.SpeedTestReporter;

import com.draterex.chestnutvpn.activities.SettingsActivity;
import com.draterex.chestnutvpn.service.core.ChestNutService;

import app.util.AppPrefs;

public final class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity settingsActivity;

    public NotifySwitchListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Set first, so the service below gets the new value even when saving fails.
        SettingsActivity.allowAppNotify = isChecked;
        try {
            SharedPreferences.Editor editor = AppPrefs.getPrefs(settingsActivity).edit();
            editor.putBoolean("allow_app_notify", isChecked);
            editor.apply();
        } catch (Exception e) {
            SpeedTestReporter.reportError(settingsActivity, "save data error", e.getMessage());
        }

        try {
            ChestNutService chestNutService = ChestNutService.instance;
            if (chestNutService != null) {
                chestNutService.allowNotify = SettingsActivity.allowAppNotify;
                if (isChecked) {
                    // Switching on puts the service back in the foreground with its stored
                    // notification id and notification; switching off leaves the foreground state,
                    // and the true argument also removes the notification.
                    chestNutService.startForeground(chestNutService.notificationId, chestNutService.notification);
                } else {
                    chestNutService.stopForeground(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
