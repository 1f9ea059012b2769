package com.draterex.chestnutvpn.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the app needs: with(context).permission().request().
 */
public class PermissionsUtil {
    /**
     * Request code passed to requestPermissions. The result comes back to the activity's
     * onRequestPermissionsResult under this code.
     */
    public static final int REQUEST_CODE = 100;

    public final Context context;
    /**
     * Each call of permission() appends again, so two calls list the same permission twice.
     */
    public final ArrayList<String> permissions = new ArrayList<>();

    public PermissionsUtil(Context context) {
        this.context = context;
    }

    public static PermissionsUtil with(Context context) {
        return new PermissionsUtil(context);
    }

    /**
     * Adds the permissions the app needs on this Android version: the VPN status notification
     * needs POST_NOTIFICATIONS from Android 13 on.
     */
    public PermissionsUtil permission() {
        // 33 is Android 13. Below it the list stays empty and request() does nothing.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return this;
    }

    /**
     * Requests the permissions not granted yet; only an Activity can show the request.
     */
    public void request() {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // Nothing is requested, and no result arrives, when all are granted or the context is not
        // an Activity.
        if (!missing.isEmpty() && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
