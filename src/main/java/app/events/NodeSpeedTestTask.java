package app.events;

import com.draterex.chestnutvpn.activities.NodeListActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import sorting.NodeComparators;

/**
 * Speed-test step. Action 1 measures a node and posts the result to the handler; action 0 records
 * a result and re-sorts.
 */
public final class NodeSpeedTestTask implements Runnable {
    public final int action;
    public final NodeListActivity activity;
    public final NodePojo node;
    /**
     * These one-element arrays are shared by all tasks in one test run, so they act as mutable
     * counters.
     */
    public final int[] completedCount;
    public final long[] startTimes;
    public final long startTime;
    public final ArrayList nodes;
    // Either the measured speed (action 0) or the preferred countries (action 1)
    public final Object payload;

    public NodeSpeedTestTask(NodeListActivity activity, NodePojo node, int[] completedCount, long[] startTimes, long startTime, ArrayList list, ArrayList tempCountries) {
        this.action = 1;
        this.activity = activity;
        this.node = node;
        this.completedCount = completedCount;
        this.startTimes = startTimes;
        this.startTime = startTime;
        this.nodes = list;
        this.payload = tempCountries;
    }

    public NodeSpeedTestTask(NodeListActivity activity, int[] completedCount, long[] startTimes, long startTime, NodePojo node, String result, ArrayList list) {
        this.action = 0;
        this.activity = activity;
        this.completedCount = completedCount;
        this.startTimes = startTimes;
        this.startTime = startTime;
        this.node = node;
        this.payload = result;
        this.nodes = list;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                NodeListActivity activity = this.activity;
                int[] completedCount = this.completedCount;
                long[] startTimes = this.startTimes;
                long startTime = this.startTime;
                NodePojo node2 = this.node;
                String result = (String) this.payload;
                ArrayList list = this.nodes;
                int i = NodeListActivity.REQUEST_CODE;
                Objects.requireNonNull(activity);
                try {
                    // The first completed result fixes the time to the first answer, measured from
                    // startTime.
                    if (completedCount[0] == 0) {
                        startTimes[0] = System.currentTimeMillis() - startTime;
                    }
                    completedCount[0] = completedCount[0] + 1;
                    try {
                        node2.setServerSpeed(Integer.parseInt(result));
                    } catch (Exception e) {
                        // An unparsable result is stored as 999, so that node sorts behind nodes
                        // with real speeds.
                        node2.setServerSpeed(999);
                    }
                    Collections.sort(list, NodeComparators.BY_SPEED);
                    if (!list.isEmpty()) {
                        // After each result the list is re-sorted by speed, so the head of the
                        // list is the current fastest node.
                        activity.fastestNode = (NodePojo) list.get(0);
                        activity.refreshList();
                    }
                    activity.updateProgress();
                    // Report once every node has been measured
                    if (completedCount[0] >= list.size()) {
                        app.analytics.SpeedTestReporter.reportResult(activity.context, activity.reportKey, startTimes[0] + "", (System.currentTimeMillis() - startTime) + "", list);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
            default:
                NodeListActivity activity2 = this.activity;
                NodePojo node3 = this.node;
                int[] completedCount2 = this.completedCount;
                long[] startTimes2 = this.startTimes;
                long startTime2 = this.startTime;
                ArrayList list3 = this.nodes;
                ArrayList tempCountries = (ArrayList) this.payload;
                int i2 = NodeListActivity.REQUEST_CODE;
                Objects.requireNonNull(activity2);
                // The measurement runs on this thread; only applying the result is posted to the
                // handler.
                String speed = app.util.IpLocator.measureLatency(node3.getIp());
                activity2.handler.post(new NodeSpeedResultTask(activity2, completedCount2, startTimes2, startTime2, node3, speed, list3, tempCountries));
                return;
        }
    }
}
