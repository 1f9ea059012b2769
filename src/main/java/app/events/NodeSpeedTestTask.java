/*
 * Runnable with two roles, chosen by constructor. The constructor that takes preferred countries
 * sets action 1: it measures a node's latency with IpLocator.measureLatency and posts a
 * NodeSpeedResultTask to the activity's handler. The constructor that takes a result string sets
 * action 0: it applies that result in place. Both share completedCount, firstPing and startTime
 * across all nodes of a round. Action 0 re-sorts nodes with NodeComparators.BY_SPEED, makes the
 * first node fastestNode, updates progress and reports once every node has answered.
 */
package app.events;

import com.draterex.chestnutvpn.activities.NodeListActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import sorting.NodeComparators;

public final class NodeSpeedTestTask implements Runnable {
    public final int action;
    public final NodeListActivity activity;
    public final NodePojo node;
    public final int[] completedCount;
    public final long[] firstPing;
    public final long startTime;
    public final ArrayList nodes;
    // Either the measured speed (action 0) or the preferred countries (action 1)
    public final Object payload;

    /**
     * Builds the measuring task; tempCountries is kept in payload and handed to the
     * NodeSpeedResultTask it posts.
     */
    public NodeSpeedTestTask(NodeListActivity activity, NodePojo node, int[] completedCount, long[] firstPing, long startTime, ArrayList list, ArrayList tempCountries) {
        this.action = 1;
        this.activity = activity;
        this.node = node;
        this.completedCount = completedCount;
        this.firstPing = firstPing;
        this.startTime = startTime;
        this.nodes = list;
        this.payload = tempCountries;
    }

    /**
     * Builds the task that applies an already measured result string for one node.
     */
    public NodeSpeedTestTask(NodeListActivity activity, int[] completedCount, long[] firstPing, long startTime, NodePojo node, String result, ArrayList list) {
        this.action = 0;
        this.activity = activity;
        this.completedCount = completedCount;
        this.firstPing = firstPing;
        this.startTime = startTime;
        this.node = node;
        this.payload = result;
        this.nodes = list;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                String result = (String) this.payload;
                Objects.requireNonNull(activity);
                try {
                    if (completedCount[0] == 0) {
                        firstPing[0] = System.currentTimeMillis() - startTime;
                    }
                    completedCount[0] = completedCount[0] + 1;
                    try {
                        node.setServerSpeed(Integer.parseInt(result));
                    } catch (Exception e) {
                        // A result that is not an integer is stored as speed 999, so sorting and
                        // the report still get a number.
                        node.setServerSpeed(999);
                    }
                    Collections.sort(nodes, NodeComparators.BY_SPEED);
                    // The empty check keeps get(0) from throwing when the node list is empty.
                    if (!nodes.isEmpty()) {
                        activity.fastestNode = (NodePojo) nodes.get(0);
                        activity.refreshList();
                    }
                    activity.updateProgress();
                    // Report once every node has been measured
                    if (completedCount[0] >= nodes.size()) {
                        app.analytics.SpeedTestReporter.reportResult(activity.context, activity.reportKey, firstPing[0] + "", (System.currentTimeMillis() - startTime) + "", nodes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                ArrayList tempCountries = (ArrayList) this.payload;
                Objects.requireNonNull(activity);
                // Latency is measured on whichever thread runs this task; only the result handling
                // is posted to the handler, so list and adapter changes happen there.
                String speed = app.util.IpLocator.measureLatency(node.getIp());
                activity.handler.post(new NodeSpeedResultTask(activity, completedCount, firstPing, startTime, node, speed, nodes, tempCountries));
                return;
        }
    }
}
