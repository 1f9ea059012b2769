/*
 * Applies one node's measured speed on the activity's handler; NodeSpeedTestTask posts it once
 * measureLatency returns. All tasks of a round share the one-element arrays completedCount and
 * firstPing, and because they are posted to the same handler they run one at a time. Each result
 * re-sorts the node list, updates fastestNode and refreshes the list. After the last node,
 * serverList is saved to preferences and the round is reported through SpeedTestReporter.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.NodeListActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import app.util.AppPrefs;

public final class NodeSpeedResultTask implements Runnable {
    public final NodeListActivity activity;
    public final int[] completedCount;
    public final long[] firstPing;
    public final long startTime;
    public final NodePojo node;
    public final String speed;
    public final ArrayList nodes;
    public final ArrayList countries;

    public NodeSpeedResultTask(NodeListActivity activity, int[] completedCount, long[] firstPing, long startTime, NodePojo node, String speed, ArrayList nodes, ArrayList countries) {
        this.activity = activity;
        this.completedCount = completedCount;
        this.firstPing = firstPing;
        this.startTime = startTime;
        this.node = node;
        this.speed = speed;
        this.nodes = nodes;
        this.countries = countries;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(activity);
        // firstPing is set only by the round's first result: a round started at 1000 ms whose
        // first answer arrives at 1250 ms stores 250.
        if (completedCount[0] == 0) {
            firstPing[0] = System.currentTimeMillis() - startTime;
        }
        completedCount[0] = completedCount[0] + 1;
        // speed is parsed with Integer.parseInt, so a non-numeric string throws here, before the
        // list is re-sorted.
        node.setServerSpeed(Integer.parseInt(speed));
        Collections.sort(nodes, SortComparator.BY_SPEED_F);
        activity.adapter.notifyDataSetChanged();
        if (countries.size() > 0) {
            // Pick the first reachable node located in one of the preferred countries
            Iterator it = nodes.iterator();
            while (it.hasNext()) {
                NodePojo tempNode = (NodePojo) it.next();
                // Once found is true the search is skipped for this and every later result, so the
                // first qualifying node stays fastestNode for as long as found stays set.
                if (activity.found) break;
                Iterator it2 = countries.iterator();
                while (it2.hasNext()) {
                    String country = (String) it2.next();
                    if (tempNode.getCountry().equals(country) && tempNode.getServerSpeed() != 10000) {
                        activity.fastestNode = tempNode;
                        activity.found = true;
                        activity.refreshList();
                        break;
                    }
                }
            }
        } else {
            // With no preferred countries, the first node after sorting becomes fastestNode on
            // every result.
            activity.fastestNode = (NodePojo) nodes.get(0);
            activity.refreshList();
        }
        // After the last node (for example the fifth result of five), serverList is saved as JSON
        // under "all_priority" with the current time, and then the round is reported.
        if (completedCount[0] >= nodes.size()) {
            Context context = activity.context;
            ArrayList<ServerPojo> servers = activity.serverList;
            try {
                SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
                editor.putString("all_priority", JSON.toJSONString(servers));
                editor.putLong("all_priori_time", System.currentTimeMillis());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            app.analytics.SpeedTestReporter.reportResult(activity.context, activity.reportKey,
                    app.util.StringConcat.concat(new StringBuilder(), firstPing[0], ""),
                    (System.currentTimeMillis() - startTime) + "", nodes);
        }
    }
}
