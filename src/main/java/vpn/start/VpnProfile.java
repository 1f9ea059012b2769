package vpn.start;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.service.core.ChestNutService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * A VPN profile as read from a configuration: the servers to try, the crypto settings, the inline
 * certificates and keys, and which apps go through the tunnel.
 */
public class VpnProfile {
    public static final String EXTRA_PROFILE_UUID = "profile_uuid";

    /**
     * One "remote" line: the server, its port and whether it speaks UDP (otherwise TCP).
     */
    public static class Connection {
        public String mServerName;
        /**
         * These defaults stay unless set: port "1194" over UDP.
         */
        public String mServerPort = "1194";
        public boolean mUseUdp = true;
    }

    /**
     * Each new profile gets a random UUID. prepareStartService and VpnSettingsStore.loadProfile
     * find the profile by it.
     */
    public String mUuid = UUID.randomUUID().toString();
    public String mName = "";

    public ArrayList<Connection> mConnections = new ArrayList<>();

    /**
     * Unset values are empty strings, so the TextUtils.isEmpty checks below treat them as missing.
     */
    public String mCipher = "";
    public String mAuth = "";

    public String mCaCert = "";
    public String mClientCert = "";
    public String mClientKey = "";
    public String mTlsAuthKey = "";
    public String mTlsAuthDirection = "";

    // true: mAllowedAppsVpn lists the apps that bypass the tunnel; false: only those apps use it.
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();

    public String mProfileCreator;

    /**
     * Returns R.string.profile_ok when the profile can be started, otherwise the id of a string
     * that names what is missing.
     */
    public int checkServiceConfigFile(Context context) {
        if (mConnections.isEmpty())
            return R.string.no_remote_defined;

        // One remote without a server name fails the whole profile, not just that entry.
        for (Connection connection : mConnections) {
            if (TextUtils.isEmpty(connection.mServerName))
                return R.string.no_remote_defined;
        }

        // The CA certificate is required. The client certificate and key are optional, but only as
        // a pair.
        if (TextUtils.isEmpty(mCaCert))
            return R.string.no_ca_cert_selected;

        // A client certificate is only usable together with its key.
        if (TextUtils.isEmpty(mClientCert) != TextUtils.isEmpty(mClientKey))
            return R.string.missing_cert_or_key;

        return R.string.profile_ok;
    }

    /**
     * The intent that starts ChestNutService with this profile; the service loads it back from
     * VpnSettingsStore by its UUID.
     */
    public Intent prepareStartService(Context context) {
        Intent intent = new Intent(context, ChestNutService.class);
        // Only the UUID travels in the intent. The profile must be saved with
        // VpnSettingsStore.saveProfile before the service starts, or its loadProfile returns null.
        intent.putExtra(EXTRA_PROFILE_UUID, mUuid);
        return intent;
    }
}
