/*
 * Builds pipe-separated analytics records for ad events, connection timing and connection status,
 * encrypts them through JniManager and posts them to one event endpoint with OkHttp. A post that
 * fails with an IOException is tried again through RetryCallback and then
 * PersistOnFailureCallback. A third failure puts the request into pendingRequests and writes its
 * id and payload into a SharedPreferences string set keyed by today's date. The constructor
 * reloads today's set into pendingRequests, and any later successful post from sendRequest resends
 * every queued request, with inFlight allowing one resend per id at a time. Edits to the saved set
 * go through static synchronized methods, so callbacks on OkHttp threads do not overwrite each
 * other's changes.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppPrefs;
import app.util.AppUtil;
import app.util.NetInfo;
import app.util.RequestSigner;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.api.JniManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EventReporter {

    public final Context context;
    /**
     * Holds requests that failed all three attempts, keyed by request id; it is filled from disk
     * at start and emptied as resends succeed.
     */
    public final ConcurrentHashMap<String, Request> pendingRequests;
    public final OkHttpClient client;
    public final SharedPreferences prefs;

    public boolean enabled = false;
    public boolean busy = false;
    /**
     * Holds ids whose resend from sendFallback is still running; RemoveOnSuccessCallback clears an
     * id on a network failure or a success reply.
     */
    public final Set<String> inFlight = ConcurrentHashMap.newKeySet();

    /**
     * Country and IP are cached only when they come from the app preferences.
     */
    public String cachedCountry;
    public String cachedIp;

    public EventReporter(Context context) {
        this.context = context;
        pendingRequests = new ConcurrentHashMap<>();
        client = RequestSigner.createHttpClient();
        // Mode 0 is Context.MODE_PRIVATE; this file holds both the dated request sets and the
        // first-use date read by getUserType.
        prefs = context.getSharedPreferences("req_param", 0);

        HashSet<String> saved = loadSavedRequests();
        if (saved.size() > 0) {
            for (String entry : saved) {
                // saveRequest stores entries as id*payload, and the id holds only hex digits, so
                // parts[0] is the id and parts[1] the payload.
                String[] parts = entry.split("\\*");
                pendingRequests.put(parts[0], buildRequest(parts[1]));
            }
        }

        // Drop the saved queue of the previous day
        try {
            SharedPreferences.Editor editor = prefs.edit();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            // The default Calendar is lenient, so hour -24 rolls back to the start of the previous
            // day and the removed key is yesterday's date plus _req_param; sets from earlier days
            // are not removed here.
            calendar.set(Calendar.HOUR_OF_DAY, -24);
            editor.remove(format.format(calendar.getTime()) + "_req_param");
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry containing requestId from today's saved set and writes the set back.
     */
    public static synchronized void removeSavedRequest(EventReporter eventReporter, String requestId) {
        // The lock is on the class and shared with saveRequest, so two callbacks cannot each load,
        // edit and write back the set and lose the other's change.
        HashSet<String> saved = eventReporter.loadSavedRequests();
        if (saved.size() > 0) {
            Iterator<String> iter = saved.iterator();
            // The loop stops at the first entry that contains the id as a substring; if no entry
            // matches, it returns without writing.
            do {
                if (!iter.hasNext()) return;
            } while (!iter.next().contains(requestId));
            iter.remove();
            eventReporter.prefs.edit().putStringSet(eventReporter.getTodayDate() + "_req_param", saved).apply();
        }
    }

    /**
     * Appends id*payload to today's set under the same class lock; because a set keeps each string
     * once, saving the same pair twice leaves one entry.
     */
    public static synchronized void saveRequest(EventReporter eventReporter, String requestId, String encryptedData) {
        try {
            HashSet<String> saved = eventReporter.loadSavedRequests();
            saved.add(requestId + "*" + encryptedData);
            SharedPreferences.Editor editor = eventReporter.prefs.edit();
            editor.putStringSet(eventReporter.getTodayDate() + "_req_param", saved);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every report, retry and resend posts here, with the encrypted text as the body and
     * MyApplication's media type.
     */
    public static Request buildRequest(String encryptedData) {
        return new Request.Builder()
                .url("https://api.example/event/v0036")
                .post(RequestBody.Companion.create(encryptedData, MyApplication.mediaType))
                .build();
    }

    /**
     * Returns a 32-character lowercase hex id that starts each record and keys both
     * pendingRequests and the saved set.
     */
    public static String newRequestId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    // --- Public API ---

    public void reportAdEvent(String adType, int successCode, String adId) {
        String requestId = newRequestId();
        // If building or encrypting the record throws, the post still goes out with this id, and
        // its body is the literal text null.
        String encrypted = "null";
        try {
            String serverIp = "";
            // The connected server's IP is added only when connectionState is 2 or connected is
            // true; otherwise that field stays empty.
            if (MyApplication.connectionState == 2 || MyApplication.connected) {
                serverIp = HomeActivity.currentNode.getIp();
            }

            StringBuilder sb = new StringBuilder();
            // Ad records put 0 in the third field, where buildPayload writes 1; the fields after
            // it are the current time in milliseconds, app id, user type, package, version,
            // country, device IP and server IP.
            sb.append("v0036|").append(requestId).append("|0|")
                    .append(new Date().getTime()).append("|")
                    .append(NetInfo.getAppId(context)).append("|")
                    .append(getUserType()).append("|")
                    .append(context.getPackageName()).append("|")
                    .append(AppUtil.getAppVersion(context)).append("|")
                    .append(getCountry()).append("|")
                    .append(getIp()).append("|")
                    .append(serverIp).append("|");

            int adTypeCode;
            // An unknown or differently cased network name maps to 0; a null adType throws inside
            // the try, which also leaves the body as null text.
            switch (adType) {
                case "max": adTypeCode = 2; break;
                case "topon": adTypeCode = 4; break;
                case "tradplus": adTypeCode = 3; break;
                case "facebook": adTypeCode = 1; break;
                default: adTypeCode = 0; break;
            }

            sb.append(adTypeCode).append("|")
                    .append(successCode).append("|")
                    .append(adId);

            encrypted = JniManager.encrypt(sb.toString())
                    .replaceAll("_", "/").replaceAll("-", "+");
        } catch (Exception e) {
        }
        sendRequest(requestId, encrypted);
    }

    public void reportTiming(String nodeId, int successCode, long serverPingTime,
                             long startTabTime, long uiPingTime, long appStartTime, long ipMatchTime) {
        // The long division already truncates, so floor changes nothing: 2500 gives 2, and 0 stays
        // 0.
        int serverPing = serverPingTime != 0L ? (int) Math.floor(serverPingTime / 1000L) : 0;
        String requestId = newRequestId();
        // Timing records use error code 5 and put 0 in the field after it; the first two times are
        // divided by 1000 and the last two by 1000000, so 1999999 becomes 1.
        String encrypted = buildPayload(requestId, nodeId, successCode, 5, "0",
                serverPing + "",
                String.valueOf(startTabTime / 1000L),
                String.valueOf(uiPingTime / 1000L),
                String.valueOf(appStartTime / 1000000L),
                String.valueOf(ipMatchTime / 1000000L));
        sendRequest(requestId, encrypted);
    }

    public void reportStatus(String nodeId, int successCode, int errorCode, long serverPingTime) {
        int serverPing = serverPingTime != 0L ? (int) Math.floor(serverPingTime / 1000L) : 0;
        String requestId = newRequestId();
        // The ping value goes into the field right after the error code, and the remaining five
        // fields are 0.
        String encrypted = buildPayload(requestId, nodeId, successCode, errorCode, serverPing + "", "0", "0", "0", "0", "0");
        sendRequest(requestId, encrypted);
    }

    // --- Helpers ---

    public final void sendRequest(String requestId, String encryptedData) {
        try {
            Request request = buildRequest(encryptedData);
            // This is the first attempt; an IOException sends the same payload again through
            // retryOrQueue.
            client.newCall(request).enqueue(new DefaultCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    retryOrQueue(requestId, encryptedData);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The reply has its quote characters removed and is decrypted; it counts
                        // as delivered only if the text contains 200 or success, and any other
                        // reply is not retried.
                        String body = JniManager.decrypt(response.body().string().replaceAll("\"", ""));
                        if (body.contains("200") || body.contains("success")) {
                            if (pendingRequests.size() > 0) {
                                pendingRequests.remove(requestId);
                                removeSavedRequest(EventReporter.this, requestId);
                            }
                            // A success shows the endpoint is reachable, so every queued request
                            // is resent; sendFallback skips ids that are already in flight.
                            if (pendingRequests.size() > 0) {
                                for (String key : pendingRequests.keySet()) {
                                    sendFallback(key);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the second attempt; RetryCallback makes the third, and only a failure of that one
     * queues the request.
     */
    private void retryOrQueue(String requestId, String encryptedData) {
        try {
            Request retryRequest = buildRequest(encryptedData);
            client.newCall(retryRequest).enqueue(new RetryCallback(this, requestId, encryptedData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends one queued request per id at a time; the inFlight mark stays until
     * RemoveOnSuccessCallback sees a network failure or a success reply.
     */
    private void sendFallback(String requestId) {
        try {
            Request request = pendingRequests.get(requestId);
            if (inFlight.contains(requestId)) return;
            inFlight.add(requestId);
            client.newCall(request).enqueue(new RemoveOnSuccessCallback(this, requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String buildPayload(String requestId, String nodeId, int successCode, int errorCode,
                                 String adId, String serverPing, String clockIn, String uiPing,
                                 String proxyStart, String proxyVerify) {
        try {
            // Status and timing records have 19 fields; an exception during building or encryption
            // is printed and yields null.
            String raw = "v0036|" + requestId + "|1|"
                    + new Date().getTime() + "|"
                    + NetInfo.getAppId(context) + "|"
                    + getUserType() + "|"
                    + context.getPackageName() + "|"
                    + AppUtil.getAppVersion(context) + "|"
                    + getCountry() + "|"
                    + getIp() + "|"
                    + nodeId + "|"
                    + successCode + "|"
                    + errorCode + "|"
                    + adId + "|"
                    + serverPing + "|"
                    + clockIn + "|"
                    + uiPing + "|"
                    + proxyStart + "|"
                    + proxyVerify;
            return JniManager.encrypt(raw).replaceAll("_", "/").replaceAll("-", "+");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 on the first day this is called, storing that day, and 1 on any later day; the
     * date is written only when absent.
     */
    public final int getUserType() {
        String storedDate = prefs.getString("user_type", null);
        if (storedDate == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_type", getTodayDate());
            editor.apply();
            return 0;
        }
        return !storedDate.equals(getTodayDate()) ? 1 : 0;
    }

    public final String getTodayDate() {
        // Uses the device's default time zone; the same format keys the saved sets, so entries
        // saved before midnight are no longer loaded after it.
        return new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    }

    public final HashSet<String> loadSavedRequests() {
        try {
            // A copy: Android's getStringSet result must not be changed in place, and a changed
            // copy put back is written to disk.
            return new HashSet<>(prefs.getStringSet(getTodayDate() + "_req_param", new HashSet<>()));
        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<>();
        }
    }

    public final String getCountry() {
        // The preference value is cached; the NetInfo fallback is not, so it is looked up again on
        // each call until the preference exists.
        if (cachedCountry != null) return cachedCountry;
        String saved = null;
        try {
            // A failure reading the preferences falls through to the NetInfo lookup.
            saved = AppPrefs.getPrefs(context).getString("user_country", null);
        } catch (Exception e) {
        }
        if (saved != null) {
            cachedCountry = saved;
            return saved;
        }
        return NetInfo.getUserCountry();
    }

    public final String getIp() {
        // Same order as getCountry: cache, then the user_ip preference, then the local address
        // from NetInfo, which is not cached.
        if (cachedIp != null) return cachedIp;
        String saved = null;
        try {
            saved = AppPrefs.getPrefs(context).getString("user_ip", null);
        } catch (Exception e) {
        }
        if (saved != null) {
            cachedIp = saved;
            return saved;
        }
        return NetInfo.getLocalIp(context);
    }
}
