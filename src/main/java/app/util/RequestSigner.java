package app.util;

import android.content.Context;

import com.draterex.chestnutvpn.api.JniManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RequestSigner {

    /**
     * Builds "version|country|package|appId|port", for example "2.1|us|pkg|id|443", passes it to
     * JniManager.encrypt and rewrites every '_' to '/' and every '-' to '+'. Any exception yields
     * the text "null".
     */
    public static String encryptWithPort(Context context, int port) {
        try {
            // getAppVersion writes the version to AppPrefs, and getAppId may create and store an
            // id, so signing a request has those side effects.
            return JniManager.encrypt(AppUtil.getAppVersion(context) + "|" + NetInfo.getUserCountry() + "|" + context.getPackageName()
                    + "|" + NetInfo.getAppId(context) + "|" + port)
                    .replaceAll("_", "/")
                    .replaceAll("-", "+");
        } catch (final Exception e) {
            return "null";
        }
    }

    /**
     * Same layout as encryptWithPort, with the free-form extra string in the last field.
     */
    public static String encryptWithExtra(Context context, String extra) {
        try {
            return JniManager.encrypt(AppUtil.getAppVersion(context) + "|" + NetInfo.getUserCountry() + "|" + context.getPackageName()
                    + "|" + NetInfo.getAppId(context) + "|" + extra)
                    .replaceAll("_", "/")
                    .replaceAll("-", "+");
        } catch (final Exception e) {
            return "null";
        }
    }

    /**
     * Encrypts the given text as is, with the same character rewrite and the same "null" result on
     * failure.
     */
    public static String encryptString(String plaintext) {
        try {
            return JniManager.encrypt(plaintext)
                    .replaceAll("_", "/")
                    .replaceAll("-", "+");
        } catch (final Exception e) {
            return "null";
        }
    }

    /**
     * The four-field form has no trailing value. It catches Throwable, so Errors as well as
     * Exceptions turn into "null".
     */
    public static String encryptDeviceInfo(Context context) {
        try {
            return JniManager.encrypt(AppUtil.getAppVersion(context) + "|" + NetInfo.getUserCountry() + "|" + context.getPackageName()
                    + "|" + NetInfo.getAppId(context))
                    .replaceAll("_", "/")
                    .replaceAll("-", "+");
        } catch (final Throwable e) {
            return "null";
        }
    }

    /**
     * Sets only a 5-second connect timeout. If building that client throws, a client with default
     * settings is returned instead.
     */
    public static OkHttpClient createHttpClient() {
        try {
            return new OkHttpClient().newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            return new OkHttpClient().newBuilder().build();
        }
    }
}
