/*
 * Collects app-level helpers: reading the installed version name and recording it in AppPrefs,
 * checking whether any Wi-Fi or mobile network is connected, and killing the app's processes. Each
 * helper catches its own exceptions.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import java.util.List;

public class AppUtil {
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returned unchanged if the package lookup throws.
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The empty-string concatenation turns a null versionName into the text "null" for the
            // stored copy, while the returned value stays null.
            String storedVersion = "" + packageInfo.versionName;
            try {
                // A failure to store the version is only printed and does not affect the returned
                // value.
                SharedPreferences.Editor spfEditor = AppPrefs.getPrefs(context).edit();
                spfEditor.putString("app_version_spf", storedVersion);
                spfEditor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean wifiConn = false;
        boolean mobileConn = false;
        try {
            // Returns true if any entry of type WIFI or MOBILE is connected. If an exception stops
            // the loop, flags already set still count. Otherwise the result is false.
            NetworkInfo[] infos = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
            int length = infos.length;
            for (int i = 0; i < length; i++) {
                NetworkInfo info = infos[i];
                if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
                    wifiConn = true;
                }
                if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
                    mobileConn = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wifiConn || mobileConn) {
            return true;
        }
        return false;
    }

    /**
     * Kills each listed process except the current one, then the current process, then calls
     * System.exit(0). A failure is only printed.
     */
    public static void killAllProcesses(Context context) {
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (!(processes == null || processes.isEmpty())) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.pid != Process.myPid()) {
                        Process.killProcess(processInfo.pid);
                    }
                }
            }
            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
