package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.util.NetInfo;

import com.draterex.chestnutvpn.pojo.NodePojo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Analytics events of the speed tests, the connection attempts and the saved data. Every event
 * carries the user's IP and region, like the other event bundles of the app.
 */
public class SpeedTestReporter {

    /**
     * The end of a speed-test round. The nodes are already sorted by speed, so the first one is
     * the fastest.
     */
    public static void reportResult(Context context, String tag, String firstTime, String totalTime, ArrayList<NodePojo> nodes) {
        // Starts with the uIP and region keys that every event of this class carries.
        Bundle bundle = createBundle(context);
        bundle.putString("tag", tag);
        // Times arrive as text, so "120" is logged as "120ms".
        bundle.putString("firstTime", firstTime + "ms");
        bundle.putString("totalTime", totalTime + "ms");
        bundle.putInt("count", nodes.size());
        // An empty round logs only count 0, with no ip or speed key. nodes itself must not be
        // null.
        if (nodes.size() > 0) {
            NodePojo fastest = nodes.get(0);
            bundle.putString("ip", fastest.getIp());
            bundle.putInt("speed", fastest.getServerSpeed());
        }
        // Logged through the analytics instance of this context, not through a shared field.
        FirebaseAnalytics.getInstance(context).logEvent("server_speed_test", bundle);
    }

    /**
     * A failed read or save of the stored data: logged, and shown to the user. The message is
     * posted to the main looper because the callers also run on worker threads.
     */
    public static void reportError(Context context, String error, String message) {
        Bundle bundle = createBundle(context);
        bundle.putString("error", error);
        bundle.putString("message", message);
        FirebaseAnalytics.getInstance(context).logEvent("data_error", bundle);
        // A toast needs a looper thread, so it is posted to the main looper. This works from any
        // caller thread, and the toast shows after the current main-thread work.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, error + ": " + message, Toast.LENGTH_SHORT).show());
    }

    /**
     * A connection the user ended from the disconnect dialog; time is measured from the connect
     * start.
     */
    public static void logDisconnect(Context context, String server, int serverType, long time) {
        Bundle bundle = createBundle(context);
        bundle.putString("server", server);
        bundle.putInt("type", serverType);
        // Kept as text with its unit, like the other times: 2500 becomes "2500ms".
        bundle.putString("time", time + "ms");
        FirebaseAnalytics.getInstance(context).logEvent("server_disconnect", bundle);
    }

    /**
     * A connection attempt that ended with an error, with the state it had reached and the error
     * message.
     */
    public static void logConnectError(Context context, String channel, String node, String state, long time, String message) {
        Bundle bundle = createBundle(context);
        bundle.putString("channel", channel);
        bundle.putString("node", node);
        bundle.putString("state", state);
        bundle.putString("time", time + "ms");
        bundle.putString("message", message);
        FirebaseAnalytics.getInstance(context).logEvent("server_connect_error", bundle);
    }

    /**
     * A connection that ends while not connected, logged through the caller's analytics.
     */
    public static void logConnectFailure(Context context, FirebaseAnalytics analytics, int connectType, long time) {
        // Unlike the other events, this one goes through the analytics instance the caller passes
        // in.
        Bundle bundle = createBundle(context);
        // The same type mapping as the session event of ServerReportTask: 1 stays 1, 2 becomes 0,
        // anything else becomes 3.
        if (connectType == 1) {
            bundle.putInt("type", 1);
        } else if (connectType == 2) {
            bundle.putInt("type", 0);
        } else {
            bundle.putInt("type", 3);
        }
        bundle.putString("time", time + "ms");
        analytics.logEvent("server_fail", bundle);
    }

    private static Bundle createBundle(Context context) {
        Bundle bundle = new Bundle();
        // Read on every call, so each event carries the current IP and region.
        bundle.putString("uIP", NetInfo.getLocalIp(context));
        bundle.putString("region", NetInfo.getUserCountry());
        return bundle;
    }
}
