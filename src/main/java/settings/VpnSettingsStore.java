package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import vpn.start.VpnProfile;

/**
 * Keeps the profile that is about to be started: in memory for the running process and as JSON in
 * its own preferences file, so the service can load it after a restart of the process.
 */
public class VpnSettingsStore {
    private static final String PREFS_NAME = "vpn_profile";
    private static final String KEY_PROFILE = "current_profile";

    /**
     * Only one profile is held. Each save replaces the one before, both here and in the file.
     */
    public static VpnProfile currentProfile;

    public static void saveProfile(Context context, VpnProfile profile) {
        // The in-memory copy is set first, so this process finds the profile at once, even before
        // apply() has written the file in the background.
        currentProfile = profile;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PROFILE, JSON.toJSONString(profile));
        editor.apply();
    }

    /**
     * The saved profile with the given UUID, or null when the saved one is another profile or none
     * was saved.
     */
    public static VpnProfile loadProfile(Context context, String uuid) {
        // The file is read only when nothing is cached. A cached profile with another UUID gives
        // null without looking at the file.
        if (currentProfile == null) {
            String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PROFILE, null);
            if (json != null)
                currentProfile = JSON.parseObject(json, VpnProfile.class);
        }
        if (currentProfile != null && uuid != null && uuid.equals(currentProfile.mUuid))
            return currentProfile;
        return null;
    }
}
