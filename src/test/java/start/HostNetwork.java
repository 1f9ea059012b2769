package start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side of the device's network. Robolectric's connected networks carry no type name,
 * which the app reads (WIFI / MOBILE); this names them as a phone would.
 */
public class HostNetwork {
    public static void connectWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkInfo has no setter for its type name, so the private field is set directly. Every
        // type other than TYPE_WIFI, ethernet included, is named MOBILE.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }
}
