/*
 * Handles one node's latency reply on the activity handler: it records the time to the first
 * reply, stores the speed on the node and counts replies in the counter shared by the batch. The
 * reply that completes the batch sorts the nodes by speed, picks HomeActivity.selectedNode and
 * regroups the nodes under the stored servers. It then saves them as JSON with a timestamp,
 * reports the timings and stops activity.pingThread. Mode 0 works on the priority servers and
 * priority prefs keys; any other mode works on type-0 servers and the server keys.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.SpeedTestReporter;

import sorting.NodeComparators;
import app.util.AppPrefs;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class SpeedResultTask implements Runnable {
    public final int mode;
    public final HomeActivity activity;
    public final int[] counter;
    public final long[] firstPing;
    public final long startTime;
    public final NodePojo node;
    public final String speed;
    public final ArrayList nodes;


    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Only the first reply of the batch sets firstPing; for example, startTime 1000
                // and a first reply at 1240 give 240 ms.
                if (counter[0] == 0) {
                    firstPing[0] = System.currentTimeMillis() - startTime;
                }
                counter[0]++;
                // speed must be a decimal integer string for parseInt.
                node.setServerSpeed(Integer.parseInt(speed));
                // Once every node has answered, sort them and store the results
                if (counter[0] >= nodes.size()) {
                    // Sorting the shared list in place makes nodes.get(0) below the first node by
                    // BY_SPEED.
                    Collections.sort(nodes, NodeComparators.BY_SPEED);

                    // Proc type 0 takes the first sorted node of any type; nodes cannot be empty
                    // here, since a reply exists only for a node that was pinged.
                    if (HomeActivity.selectedProcType == 0) {
                        HomeActivity.selectedNode = (NodePojo) nodes.get(0);
                        activity.handler.sendEmptyMessage(0);
                    } else {
                        Iterator it = nodes.iterator();
                        // The fastest node of the chosen proc type is selected; with none of that
                        // type, the earlier selectedNode is kept.
                        while (it.hasNext()) {
                            NodePojo server = (NodePojo) it.next();
                            if (server.getProcType() == HomeActivity.selectedProcType) {
                                HomeActivity.selectedNode = server;
                                activity.handler.sendEmptyMessage(0);
                                break;
                            }
                        }
                        // The proc type is then applied from whichever node is selected, which may
                        // be one chosen before this batch.
                        NodePojo server = HomeActivity.selectedNode;
                        if (server != null) {
                            activity.selectProcType(
                                    server.getProcType());
                        }
                    }
                    Context context = activity.context;
                    try {
                        ArrayList<ServerPojo> serverList = AppPrefs
                                .getAppPriorityServers(context);
                        // Each stored server's node list is rebuilt from the measured nodes: a
                        // node joins when its country equals the server's and its int proc type,
                        // as a string, equals the server's, so 2 matches "2".
                        for (ServerPojo serverPojo : serverList) {
                            serverPojo.useServerList.clear();
                            for (NodePojo server : (ArrayList<NodePojo>) nodes) {
                                if ((serverPojo.getCountry().equals(server.getCountry())) && (serverPojo.getProcType().equals(
                                        String.valueOf(server.getProcType())))) {
                                    serverPojo.useServerList.add(server);
                                }
                            }
                        }

                        // The timestamp saved next to the JSON records when these results were
                        // taken.
                        SharedPreferences.Editor edit = AppPrefs.getPrefs(context).edit();
                        edit.putString("priority_data_speed", JSON.toJSONString(serverList));
                        edit.putLong("priority_ping_time", System.currentTimeMillis());
                        edit.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reports the first-reply delay and the total batch time, in milliseconds, as
                    // strings.
                    SpeedTestReporter.reportResult(activity.context, activity.reportTag, "" + firstPing[0],
                            "" + (System.currentTimeMillis() - startTime), nodes);

                    // pingThread is interrupted and cleared once the batch is complete.
                    if (activity.pingThread != null) {
                        activity.pingThread.interrupt();
                        activity.pingThread = null;
                    }
                }
                break;
            }
            default: {
                if (counter[0] == 0) {
                    firstPing[0] = System.currentTimeMillis() - startTime;
                }
                counter[0]++;
                node.setServerSpeed(Integer.parseInt(speed));
                // Once every node has answered, sort them and store the results
                if (counter[0] >= nodes.size()) {
                    // The regular servers are ordered with SortComparator.BY_SPEED_B rather than
                    // NodeComparators.BY_SPEED.
                    Collections.sort(nodes, SortComparator.BY_SPEED_B);

                    if (HomeActivity.selectedProcType == 0) {
                        HomeActivity.selectedNode = (NodePojo) nodes.get(0);
                        activity.handler.sendEmptyMessage(0);
                    } else {
                        // Any exception while choosing the node is caught and logged, so storing
                        // and reporting still run; the proc type is applied from selectedNode even
                        // when no node matched.
                        try {
                            if (nodes.size() > 0) {
                                Iterator it = nodes.iterator();
                                while (it.hasNext()) {
                                    NodePojo server = (NodePojo) it.next();
                                    if (server.getProcType() == HomeActivity.selectedProcType) {
                                        HomeActivity.selectedNode = server;
                                        activity.handler.sendEmptyMessage(0);
                                        break;
                                    }
                                }
                                activity.selectProcType(HomeActivity.selectedNode
                                        .getProcType());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Context context = activity.context;
                    try {
                        ArrayList<ServerPojo> serverList = AppPrefs
                                .getServersByType(context, 0);
                        for (ServerPojo serverPojo : serverList) {
                            serverPojo.useServerList.clear();
                            for (NodePojo server : (ArrayList<NodePojo>) nodes) {
                                if ((serverPojo.getCountry().equals(server.getCountry())) && (serverPojo.getProcType().equals(
                                        String.valueOf(server.getProcType())))) {
                                    serverPojo.useServerList.add(server);
                                }
                            }
                        }

                        SharedPreferences.Editor edit = AppPrefs.getPrefs(context).edit();
                        edit.putString("server_data_speed", JSON.toJSONString(serverList));
                        edit.putLong("server_ping_time", System.currentTimeMillis());
                        edit.apply();
                    } catch (Exception e) {
                        // A save failure is sent to SpeedTestReporter along with the exception
                        // message.
                        SpeedTestReporter.reportError(context, "save data error", e.getMessage());
                    }

                    SpeedTestReporter.reportResult(activity.context, activity.reportTag, "" + firstPing[0],
                            "" + (System.currentTimeMillis() - startTime), nodes);

                    if (activity.pingThread != null) {
                        activity.pingThread.interrupt();
                        activity.pingThread = null;
                    }
                }
                break;
            }
        }
    }

    /**
     * The server parameter becomes node and delay becomes speed.
     */
    public SpeedResultTask(final HomeActivity homeActivity, final int[] counter,
                           final long[] firstPing, final long startTime, final NodePojo server,
                           final String delay, final ArrayList nodes, final int mode) {
        this.mode = mode;
        this.activity = homeActivity;
        this.counter = counter;
        this.firstPing = firstPing;
        this.startTime = startTime;
        this.node = server;
        this.speed = delay;
        this.nodes = nodes;
    }
}
