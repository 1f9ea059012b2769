/*
 * Supplies device and network details: locale and country, a persistent app id, the local IP
 * address and the active network type. Values already saved in AppPrefs (user_country, app_id_spf,
 * user_ip) take precedence over live lookups. getAppId writes the id it derives, so later calls
 * return the same value. getLocalIp relies on getNetworkType to choose between the Wi-Fi address
 * and an interface scan.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.analytics.SpeedTestReporter;
import androidx.core.os.ConfigurationCompat;

import com.draterex.chestnutvpn.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class NetInfo {

    public static Locale getLocale() {
        Locale locale;
        try {
            // Uses the first locale of the system configuration and falls back to the JVM default
            // if that lookup throws.
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        } catch (Exception e) {
            locale = Locale.getDefault();
        }

        return locale;
    }

    public static String getUserCountry() {
        Context context = MyApplication.context;

        try {
            SharedPreferences sp = AppPrefs.getPrefs(context);
            String country = sp.getString("user_country", null);
            if (country != null) {
                return country;
            }
        } catch (Exception ignored) {}

        // Lowercasing with Locale.ROOT avoids locale-specific case rules. The result can be empty
        // when the locale has no country.
        return getLocale().getCountry().toLowerCase(Locale.ROOT);
    }

    @SuppressLint("HardwareIds")
    public static String getAppId(Context context) {
        String id = "";
        String spfIdValue = "null";

        // Get the id from SharedPreferences first
        try {
            SharedPreferences sp = AppPrefs.getPrefs(context);
            spfIdValue = sp.getString("app_id_spf", "null");
        } catch (Exception e) {
            SpeedTestReporter.reportError(context, "get data error", e.getMessage());
        }

        // The text "null" is the missing-value marker, so a stored id equal to "null" is treated
        // as absent and regenerated.
        if (!"null".equals(spfIdValue)) {
            return spfIdValue;
        }

        // Only generate and save it if it does not exist
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            //Handling of special cases
            if (id == null || "".equals(id))
                id = "acme" + System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the setting throws, the empty string is returned and nothing is saved.
            return id;
        }

        try {
            SharedPreferences.Editor spfEditor = AppPrefs.getPrefs(context).edit();
            spfEditor.putString("app_id_spf", id);
            spfEditor.apply();
        } catch (Exception e) {
            try {
                SpeedTestReporter.reportError(context, "save data error", e.getMessage());
            } catch (Exception reportError) {
                reportError.printStackTrace();
            }
        }

        return id;
    }

    public static String getLocalIp(Context context) {
        // Try the stored value first
        try {
            SharedPreferences sp = AppPrefs.getPrefs(context);
            String ip = sp.getString("user_ip", null);
            if (ip != null)
                return ip;
        } catch (Exception ignored) {}

        String userIp = null;

        try {
            // getNetworkType is called once per branch, and "wifi" and "gprs" exclude each other.
            // For "none", userIp stays null and null is returned.
            if ("wifi".equals(getNetworkType(context)))
                userIp = getWifiIp(context);

            if ("gprs".equals(getNetworkType(context))) {
                String mobileIp = "127.0.0.1";
                try {
                    Enumeration<NetworkInterface> infoEnum = NetworkInterface.getNetworkInterfaces();

                    // Take the first non-loopback IPv4 address of any interface
                    search:
                    while (infoEnum.hasMoreElements()) {
                        NetworkInterface item = infoEnum.nextElement();
                        Enumeration<InetAddress> inetAddresses = item.getInetAddresses();

                        while (inetAddresses.hasMoreElements()) {
                            InetAddress ipAddress  = inetAddresses .nextElement();
                            if (!ipAddress .isLoopbackAddress() && ipAddress instanceof Inet4Address) {
                                mobileIp = ipAddress.getHostAddress();
                                break search;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                userIp = mobileIp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when getNetworkType throws. That method has no catch of its own.
            return "127.0.0.1";
        }

        return userIp;
    }

    public static String getWifiIp(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int i = wifiManager.getConnectionInfo().getIpAddress();
            // The int holds the first octet in its lowest byte. For example, 0x0101A8C0 gives
            // 192.168.1.1. The & 0xFF on the last term removes the sign bits the arithmetic shift
            // carries in.
            return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
            return "127.0.0.1";
        }
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiStatus = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        NetworkInfo.State mobileStatus = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

        // Wi-Fi is checked first, so it wins when both networks are up, and CONNECTING counts as
        // available.
        if (wifiStatus == NetworkInfo.State.CONNECTED || wifiStatus == NetworkInfo.State.CONNECTING)
            return "wifi";

        if (mobileStatus == NetworkInfo.State.CONNECTED || mobileStatus == NetworkInfo.State.CONNECTING)
            return "gprs";

        return "none";
    }
}
