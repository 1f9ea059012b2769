/*
 * Turns configuration text into a VPN profile, adds the apps chosen in stored preferences to its
 * allowed list, saves it and starts the VPN service. An empty config, a parse error and a failed
 * profile check all reach the caller as a RemoteException carrying a message.
 */
package vpn.start;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.service.core.ConfigParser;

import settings.VpnSettingsStore;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import app.util.AppPrefs;

public class VpnStarter {
    /**
     * Throws RemoteException at once for null or empty config, before any parsing.
     */
    public static void startVpnService(Context context, String config) throws RemoteException {
        if (TextUtils.isEmpty(config)) {
            throw new RemoteException("Config is empty");
        }

        ConfigParser cp = new ConfigParser();
        try {
            cp.parseConfig(new StringReader(config));
            // convertProfile depends on parseConfig having run first.
            VpnProfile np = cp.convertProfile();

            // checkServiceConfigFile returns a string resource id; any other id than this one describes an error.
            if (np.checkServiceConfigFile(context) != R.string.profile_ok) {
                throw new RemoteException(context.getString(np.checkServiceConfigFile(context)));
            }

            // Always send user allowed apps to core.
            np.mAllowedAppsVpnAreDisallowed = false;

            // Proxy-all adds every package stored under all_pkgname, defaulting to an empty set;
            // otherwise the user's selection is added, and in both cases existing entries are
            // kept.
            boolean proxyAllApps = AppPrefs.isProxyAllApps(context);
            if (proxyAllApps) {
                np.mAllowedAppsVpn.addAll(AppPrefs.getPrefs(MyApplication.context).getStringSet("all_pkgname", new HashSet<>()));
            } else {
                Set<String> selectedProxyApps = AppPrefs.getProxyApps(context);
                if (selectedProxyApps.size() > 0) {
                    np.mAllowedAppsVpn.addAll(selectedProxyApps);
                }
            }

            np.mProfileCreator = context.getPackageName();
            // Saved before prepareStartService, so the profile is stored even when no intent is
            // returned.
            VpnSettingsStore.saveProfile(context, np);
            Intent intent = np.prepareStartService(context);
            // A null intent means nothing is started, and no error is reported.
            if (intent != null) {
                // From Android O on, a service started this way must call startForeground soon
                // after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } catch (IOException | ConfigParser.ConfigParseException e) {
            // Only the message is kept; RemoteException(String) does not carry the cause.
            throw new RemoteException(e.getMessage());
        }
    }
}
