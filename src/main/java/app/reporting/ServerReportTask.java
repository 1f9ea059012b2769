/*
 * Runnable that carries one integer result to one of two targets, chosen by which constructor
 * built it. With a ping callback it only hands the result to onResult. With the home activity it
 * reads the shared connection state. When connected, it reports session timing and traffic to the
 * app reporter and logs a "server_dis" analytics event. Otherwise it reports a status and logs a
 * connect failure. Each timing is the current clock minus one of the activity's timestamp fields.
 */
package app.reporting;

import android.content.Context;
import android.os.Bundle;

import app.util.TrafficFormatter;
import app.analytics.SpeedTestReporter;

import app.util.NetInfo;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class ServerReportTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int code;

    @Override
    public final void run() {
        // mode is fixed by the constructor, 0 for a ping callback and 1 for the activity, so each
        // cast below matches the stored target.
        switch (this.mode) {
            case 0:
                Pinger.PingCallback ping = (Pinger.PingCallback) target;
                ping.onResult(code);
                break;
            default:
                HomeActivity activity = (HomeActivity) target;
                if (MyApplication.connectionState == 2) {
                    // Connected: report the finished session with its traffic statistics
                    MyApplication.reporter.reportTiming(HomeActivity.currentNode.getIp(), code,
                            System.currentTimeMillis() - activity.connectedTime, activity.upMax, activity.downMax,
                            activity.upTotal, activity.downTotal);
                    Context context = activity.context;
                    FirebaseAnalytics analytics = activity.firebaseAnalytics;
                    int connectType = HomeActivity.connectType;
                    // Setup time runs from connect start to connected, and use time from connected
                    // to now; e.g. start 1000, connected 1500 and now 61500 give "500ms" and
                    // "60000ms".
                    long connectDuration = activity.connectedTime - activity.connectStartTime;
                    long useDuration = System.currentTimeMillis() - activity.connectedTime;
                    long upTotal = activity.upTotal;
                    long downTotal = activity.downTotal;
                    long upMax = activity.upMax;
                    long downMax = activity.downMax;
                    Bundle bundle = new Bundle();
                    bundle.putString("uIP", NetInfo.getLocalIp(context));
                    bundle.putString("region", NetInfo.getUserCountry());
                    // connectType 1 logs type 1, 2 logs type 0, and any other value logs type 3.
                    if (connectType != 1) {
                        if (connectType != 2) {
                            bundle.putInt("type", 3);
                        } else {
                            bundle.putInt("type", 0);
                        }
                    } else {
                        bundle.putInt("type", 1);
                    }
                    bundle.putString("time", connectDuration + "ms");
                    bundle.putString("useTime", useDuration + "ms");
                    NodePojo node = HomeActivity.currentNode;
                    // Without a current node the ip key is left out of the bundle.
                    if (node != null) {
                        bundle.putString("ip", node.getIp());
                    }
                    // Totals are formatted as byte amounts and peaks as speeds, all stored as
                    // strings.
                    bundle.putString("upTotal", TrafficFormatter.formatBytes(upTotal));
                    bundle.putString("downTotal", TrafficFormatter.formatBytes(downTotal));
                    bundle.putString("upMax", TrafficFormatter.formatSpeed(upMax));
                    bundle.putString("downMax", TrafficFormatter.formatSpeed(downMax));
                    analytics.logEvent("server_dis", bundle);
                } else {
                    // The failure report and the failure log both measure from the connect start.
                    MyApplication.reporter.reportStatus(HomeActivity.currentNode.getIp(), code, 4,
                            System.currentTimeMillis() - activity.connectStartTime);
                    SpeedTestReporter.logConnectFailure(activity.context, activity.firebaseAnalytics, HomeActivity.connectType,
                            System.currentTimeMillis() - activity.connectStartTime);
                }
                break;
        }
    }

    public ServerReportTask(Pinger.PingCallback ping, int result) {
        this.mode = 0;
        this.target = ping;
        this.code = result;
    }

    /**
     * Builds the activity-mode task; code goes to the reporter in both the connected and the
     * failed branch.
     */
    public ServerReportTask(HomeActivity activity, int result) {
        this.mode = 1;
        this.target = activity;
        this.code = result;
    }
}
