/*
 * Runnable that performs one node-list step on NodeListActivity, chosen by action. Action 0 builds
 * the server list from stored preferences, action 1 refreshes the adapter, and action 3 expands
 * the group for HomeActivity.selectedNode's country; 2, 4 and any other value call refreshList.
 * Action 0 first uses stored priority entries, then stored speed results filtered by protocol
 * type, and otherwise falls back to the servers stored for filterType. Exceptions in actions 0, 1
 * and 3 are printed, not thrown.
 */
package app.events;

import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.NodeListActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import app.util.AppPrefs;

public final class NodeListLoadTask implements Runnable {
    public final int action;
    public final NodeListActivity activity;

    public NodeListLoadTask(NodeListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                NodeListActivity activity = this.activity;
                Objects.requireNonNull(activity);
                try {
                    if (AppPrefs.getPriorityStrings(activity.context).size() > 0) {
                        // With stored priority entries, filterType 0 regroups the type-0 servers
                        // by country, and any other type loads that type's stored servers
                        // directly.
                        if (activity.filterType == 0) {
                            AppPrefs.resetPriorityTime(activity.context);
                            ArrayList<ServerPojo> modeServers = AppPrefs.getServersByType(activity.context, 0);
                            // Merge the nodes of every mode and regroup them by country
                            HashSet<NodePojo> tempNodes = new HashSet<>();
                            // Nodes are collected in a HashSet, so a node that appears under
                            // several servers is added once, as far as NodePojo equality allows;
                            // each country likewise becomes a single group.
                            HashSet<String> tempCountries = new HashSet<>();
                            for (ServerPojo modeServerPojo : modeServers) {
                                tempNodes.addAll(modeServerPojo.getUseServerList());
                                tempCountries.add(modeServerPojo.getCountry());
                            }
                            ArrayList<ServerPojo> tempResult = new ArrayList<>();
                            // Example: servers for countries A, A and B give two groups, A and B,
                            // each then filled with every merged node of that country. Group order
                            // follows HashSet iteration, so it can change between runs.
                            for (String country : tempCountries) {
                                ServerPojo serverPojo = new ServerPojo();
                                serverPojo.setCountry(country);
                                serverPojo.setUseServerList(new ArrayList<>());
                                tempResult.add(serverPojo);
                            }
                            for (ServerPojo s : tempResult) {
                                for (NodePojo node : tempNodes) {
                                    // equals is called on the group's country, so that country
                                    // must be non-null.
                                    if (s.getCountry().equals(node.getCountry())) {
                                        s.getUseServerList().add(node);
                                    }
                                }
                            }
                            activity.setGroupedList(tempResult);
                        } else {
                            activity.setGroupedList(AppPrefs.getServersByType(activity.context, activity.filterType));
                        }
                    } else {
                        ArrayList<ServerPojo> speedServers = AppPrefs.getSpeedServers(activity.context);
                        if (!speedServers.isEmpty()) {
                            ArrayList<ServerPojo> filtered = new ArrayList<>();
                            for (ServerPojo speed : speedServers) {
                                // filterType 0 keeps every speed result; other values keep entries
                                // whose procType string equals the number, so filterType 2 keeps
                                // procType "2".
                                if (activity.filterType == 0) {
                                    filtered.add(speed);
                                } else if (speed.getProcType().equals(String.valueOf(activity.filterType))) {
                                    filtered.add(speed);
                                }
                            }
                            activity.setFilteredList(filtered);
                            // Returning here skips the fallback load below, so stored speed
                            // results take precedence over the plain server list.
                            return;
                        }
                        ArrayList<ServerPojo> loadedServers = AppPrefs.getServersByType(activity.context, activity.filterType);
                        // Servers are appended to serverList, so entries already in it stay;
                        // prepareList then runs before showServers.
                        activity.serverList.addAll(loadedServers);
                        activity.prepareList();
                        activity.showServers(activity.serverList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                NodeListActivity activity2 = this.activity;
                Objects.requireNonNull(activity2);
                try {
                    activity2.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 2:
            // Action 2 shares the default branch, so an unknown action refreshes the list just as
            // action 4 does.
            default:
                this.activity.refreshList();
                return;
            case 3:
                NodeListActivity activity3 = this.activity;
                Objects.requireNonNull(activity3);
                try {
                    NodePojo node = HomeActivity.selectedNode;
                    // There is nothing to expand when no node is selected or the node has no
                    // country.
                    if (node == null || node.getCountry() == null) {
                        return;
                    }
                    // Expand the group of the currently selected node's country
                    for (int i = 0; i < activity3.serverList.size(); i++) {
                        if (HomeActivity.selectedNode.getCountry().equals(activity3.serverList.get(i).getCountry())) {
                            activity3.listViews.expandableList.expandGroup(i);
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                this.activity.refreshList();
                return;
        }
    }
}
