// Stand-in for the IronSource environment (advertising-id provider), which no package registry serves (see README).
package com.ironsource.environment;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the IronSource environment's advertising id provider. getAdvertisingIdInfo asks Google Play services
 * for the advertising id, when the app carries them, and gives {id, limit-ad-tracking flag}, or
 * null. getOrGenerateOnceUniqueIdentifier gives an id generated once for this install and kept in the app's preferences.
 */
public final class DeviceStatus {
    private static final String PREFS_NAME = "ad_identity";
    private static final String KEY_UUID = "uuid";

    public static String[] getAdvertisingIdInfo(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            String id = (String) info.getClass().getMethod("getId").invoke(info);
            Boolean limited = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            return new String[]{id, String.valueOf(limited)};
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized String getOrGenerateOnceUniqueIdentifier(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
