/*
 * Measures the latency of one node on the thread running this task, then posts the measured string
 * back through the target activity's handler. The two HomeActivity modes map to the opposite
 * SpeedResultTask mode (0 gives 1, 1 gives 0). The NodeListActivity constructor fixes mode 2,
 * which posts a NodeSpeedTestTask instead. The counter, firstPing, startTime and nodes are only
 * carried along, so every task of one batch shares them with its result task.
 */
package app.events;

import app.util.IpLocator;

import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.NodeListActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;

import java.util.ArrayList;

public final class PingTask implements Runnable {
    public final int mode;
    /**
     * Holds either activity, and run casts it by mode: mode 0 or 1 needs a HomeActivity, and any
     * other value a NodeListActivity.
     */
    public final Object target;
    public final NodePojo node;
    public final int[] counter;
    public final long[] firstPing;
    public final long startTime;
    public final ArrayList nodes;

    @Override public final void run() {
        // Measures one node off the main thread and posts the result back to the UI handler
        switch (mode) {
            case 0: {
                HomeActivity activity = (HomeActivity) target;
                // The blocking latency measurement runs here on the executor's thread, and only
                // the result string is handed to the handler.
                String speed = IpLocator.measureLatency(node.getIp());
                activity.handler.post(
                        new SpeedResultTask(activity, counter, firstPing, startTime, node, speed,
                                nodes, 1));
                break;
            }
            case 1: {
                HomeActivity activity = (HomeActivity) target;
                String speed = IpLocator.measureLatency(node.getIp());
                activity.handler.post(
                        new SpeedResultTask(activity, counter, firstPing, startTime, node, speed,
                                nodes, 0));
                break;
            }
            default: {
                NodeListActivity activity = (NodeListActivity) target;
                String speed = IpLocator.measureLatency(node.getIp());
                activity.handler.post(
                        new NodeSpeedTestTask(activity, counter, firstPing, startTime, node, speed,
                                nodes));
                break;
            }
        }
    }

    public PingTask(NodeListActivity activity, NodePojo node, int[] counter, long[] firstPing,
                    long startTime, ArrayList nodes) {
        super();
        // Mode 2 sends run to its default branch.
        this.mode = 2;
        this.target = activity;
        this.node = node;
        this.counter = counter;
        this.firstPing = firstPing;
        this.startTime = startTime;
        this.nodes = nodes;
    }

    public PingTask(HomeActivity activity, NodePojo node, int[] counter, long[] firstPing,
                    long startTime, ArrayList nodes, int mode) {
        super();
        this.mode = mode;
        this.target = activity;
        this.node = node;
        this.counter = counter;
        this.firstPing = firstPing;
        this.startTime = startTime;
        this.nodes = nodes;
    }
}
