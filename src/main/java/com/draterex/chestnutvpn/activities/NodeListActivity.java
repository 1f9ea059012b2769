package com.draterex.chestnutvpn.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import adapters.ServerListAdapter;
import app.events.NodeChildClickListener;
import app.events.NodeListActionClickListener;
import app.events.NodeListButtonClickListener;
import app.events.NodeListLoadTask;
import app.events.NodeSpeedTestTask;
import app.events.PingTask;
import app.ui.ConfirmDialogs;
import app.ui.CountdownDialogs;
import app.ui.views.ListPanelViews;
import app.util.AppPrefs;
import sorting.NodeComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Server list of one server type (extra "server_type"): countries are the groups, their nodes the
 * rows. The nodes are measured here; a tapped node, or the fastest one, goes back to the home
 * screen as JSON under "fastedServer" with tag "node".
 */
public class NodeListActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 1001;
    /**
     * Order of the list; the list is ordered by speed (0), which the speed comparators follow.
     */
    public static int sortMode = 0;

    /**
     * A refresh round may take this long; until then a new refresh shows the remaining wait, and
     * after it the nodes that have not answered are offered a retry.
     */
    private static final int ROUND_SECONDS = 30;
    /**
     * At most 10 nodes are measured at once, and each round creates its own pool.
     */
    private static final int PING_THREADS = 10;

    public Context context;
    public Handler handler;
    public ListPanelViews listViews;
    public ServerListAdapter adapter;
    /**
     * The groups shown, in the order the adapter shows them.
     */
    public ArrayList<ServerPojo> serverList = new ArrayList<>();
    /**
     * The groups of a running refresh round; they go back to serverList when the round ends.
     */
    public ArrayList<ServerPojo> pendingServers = new ArrayList<>();
    /**
     * The preferred countries of a priority test: the fastest node is picked among them.
     */
    public ArrayList<String> pendingCountries = new ArrayList<>();
    public NodePojo fastestNode;
    /**
     * Set once a node of a preferred country has been picked.
     */
    public boolean found;
    public int filterType;
    public String reportKey = "node_list";
    /**
     * Start of the last test round; 0 ends a refresh round and lets the next one start at once.
     */
    public long lastCheckTime;
    public Dialog progressDialog;
    public Dialog countDownDialog;
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_list);
        context = this;
        handler = new Handler(Looper.getMainLooper());
        listViews = new ListPanelViews(findViewById(R.id.node_list_root), findViewById(R.id.node_expandable_list),
                findViewById(R.id.node_back_icon), findViewById(R.id.node_refresh_icon),
                findViewById(R.id.node_fastest_layout), findViewById(R.id.node_loading_spinner),
                findViewById(R.id.node_message_text));
        // Without the extra, the list uses type 0.
        filterType = getIntent().getIntExtra("server_type", 0);

        adapter = new ServerListAdapter(context, serverList);
        listViews.expandableList.setAdapter(adapter);
        listViews.expandableList.setOnChildClickListener(new NodeChildClickListener(this));
        listViews.backIcon.setOnClickListener(new NodeListButtonClickListener(this, 0));
        listViews.refreshIcon.setOnClickListener(new NodeListButtonClickListener(this, 1));
        listViews.fastestLayout.setOnClickListener(new NodeListButtonClickListener(this, 2));
        refreshList();

        // This is posted so the load task runs after onCreate has returned, with the adapter and
        // click listeners in place.
        handler.post(new NodeListLoadTask(this, 0));
    }

    /**
     * Redraws the rows and names the fastest node found so far on the bottom button.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        if (fastestNode == null) {
            listViews.messageText.setText(R.string.node_list_fastest_none);
        } else {
            listViews.messageText.setText(getString(R.string.node_list_fastest, fastestNode.getCity(), fastestNode.getServerSpeed()));
        }
    }

    /**
     * Called after each result of a refresh round: once every node of the round has answered, its
     * groups go back to the list and the refresh button is free again.
     */
    public void updateProgress() {
        // Results of a round that has already ended change nothing
        if (lastCheckTime == 0) {
            return;
        }
        // Example: 5 pending nodes with 3 answered gives measured 3 < total 5, so the round stays
        // open.
        int total = 0;
        int measured = 0;
        for (ServerPojo server : pendingServers) {
            for (NodePojo node : server.getUseServerList()) {
                total++;
                if (node.getServerSpeed() != 10000) {
                    measured++;
                }
            }
        }
        // With no pending nodes both counts are 0, so the round ends at once. loadNodes relies on
        // this for an empty list.
        if (measured < total) {
            return;
        }
        // The returned groups are appended after any groups already shown.
        serverList.addAll(pendingServers);
        pendingServers.clear();
        adapter.notifyDataSetChanged();
        listViews.fastestLayout.setVisibility(View.VISIBLE);
        listViews.loadingSpinner.setVisibility(View.GONE);
        listViews.refreshIcon.setImageDrawable(getDrawable(R.drawable.ic_node_refresh));
        // Setting 0 lets the next refresh start at once. It also makes this round's RoundTimeout
        // return without a dialog, since its start no longer matches.
        lastCheckTime = 0;
        handler.post(new NodeListLoadTask(this, 3));
    }

    /**
     * Measures the nodes of the list again. While a round runs (for ROUND_SECONDS) only the
     * remaining wait is shown. The groups leave the list for the round; a timer offers a retry if
     * some nodes have not answered in time.
     */
    public void loadNodes() {
        // Example: a refresh 12 s after the round started gives waited 12 and a countdown of 18 s.
        // With lastCheckTime 0, waited is the whole epoch in seconds, so a new round starts.
        long waited = (System.currentTimeMillis() - lastCheckTime) / 1000;
        if (waited < ROUND_SECONDS) {
            // The old countdown dialog is dismissed first, so repeated taps show one dialog rather
            // than a stack.
            CountdownDialogs.dismissCountdownDialog(countDownDialog);
            countDownDialog = CountdownDialogs.showCountdownDialog(context, ROUND_SECONDS - waited);
            return;
        }
        lastCheckTime = System.currentTimeMillis();
        // A retry keeps the groups of the round that is still pending
        pendingServers.addAll(serverList);
        serverList.clear();
        prepareList();
        refreshList();
        listViews.fastestLayout.setVisibility(View.GONE);
        listViews.loadingSpinner.setVisibility(View.VISIBLE);
        listViews.refreshIcon.setImageDrawable(getDrawable(R.drawable.ic_node_refresh_busy));

        ArrayList<NodePojo> nodes = new ArrayList<>();
        for (ServerPojo server : pendingServers) {
            for (NodePojo node : server.getUseServerList()) {
                // 10000 marks a node that has not answered yet
                node.setServerSpeed(10000);
                nodes.add(node);
            }
        }
        // An empty list still ends the round through updateProgress, so the refresh button does
        // not stay busy.
        if (nodes.isEmpty()) {
            updateProgress();
            return;
        }
        // One-element arrays give all tasks of this round one shared counter and one shared
        // first-ping time.
        int[] completedCount = {0};
        long[] firstPing = {0};
        long startTime = System.currentTimeMillis();
        ExecutorService executor = Executors.newFixedThreadPool(PING_THREADS);
        for (NodePojo node : nodes) {
            executor.execute(new PingTask(this, node, completedCount, firstPing, startTime, nodes));
        }
        // shutdown accepts no more tasks but lets the queued ones run, and the pool's threads end
        // after them.
        executor.shutdown();
        // The timer carries this round's start, so it does nothing once the round has ended or a
        // newer round has begun.
        handler.postDelayed(new RoundTimeout(this, lastCheckTime), ROUND_SECONDS * 1000L);
    }

    /**
     * Priority data: the groups are shown at once and measured in place; the fastest node is
     * picked among the preferred countries, and the measured groups are saved at the end.
     */
    public void setGroupedList(ArrayList<ServerPojo> servers) {
        serverList.clear();
        serverList.addAll(servers);
        prepareList();
        refreshList();
        handler.post(new NodeListLoadTask(this, 3));
        // The list is refilled in place because the same object is passed to every task of this
        // test.
        pendingCountries.clear();
        pendingCountries.addAll(AppPrefs.getPriorityStrings(context));
        // The test counts as a round, so a refresh waits for it
        lastCheckTime = System.currentTimeMillis();

        // Unlike loadNodes, speeds are not reset to 10000 and no RoundTimeout is posted, so no
        // retry dialog follows this test.
        ArrayList<NodePojo> nodes = new ArrayList<>();
        for (ServerPojo server : serverList) {
            nodes.addAll(server.getUseServerList());
        }
        int[] completedCount = {0};
        long[] firstPing = {0};
        long startTime = System.currentTimeMillis();
        ExecutorService executor = Executors.newFixedThreadPool(PING_THREADS);
        for (NodePojo node : nodes) {
            executor.execute(new NodeSpeedTestTask(this, node, completedCount, firstPing, startTime, nodes, pendingCountries));
        }
        executor.shutdown();
    }

    /**
     * Speeds measured on the home screen: the groups are shown as they are, and the fastest node
     * is taken from them without a new test.
     */
    public void setFilteredList(ArrayList<ServerPojo> servers) {
        serverList.clear();
        serverList.addAll(servers);
        prepareList();
        ArrayList<NodePojo> nodes = new ArrayList<>();
        for (ServerPojo server : serverList) {
            nodes.addAll(server.getUseServerList());
        }
        // Only the copy is sorted, so the groups keep their order. The first node in BY_SPEED
        // order is named the fastest.
        Collections.sort(nodes, NodeComparators.BY_SPEED);
        // With no nodes, fastestNode stays null from prepareList and the "none" text shows.
        if (!nodes.isEmpty()) {
            fastestNode = nodes.get(0);
        }
        refreshList();
        handler.post(new NodeListLoadTask(this, 3));
    }

    /**
     * Forgets the fastest node of an earlier list or round.
     */
    public void prepareList() {
        fastestNode = null;
        found = false;
    }

    /**
     * Shows the given groups and measures their nodes, which have no speed yet.
     */
    public void showServers(ArrayList<ServerPojo> servers) {
        adapter.servers = servers;
        adapter.notifyDataSetChanged();
        handler.post(new NodeListLoadTask(this, 3));
        // If a round began less than ROUND_SECONDS ago, loadNodes only shows the remaining wait.
        loadNodes();
    }

    /**
     * Timer of a refresh round. If the round is still running when it fires, a dialog offers to
     * measure again (NodeListActionClickListener 0) or to show the list as it stands (1).
     */
    public static final class RoundTimeout implements Runnable {
        public final NodeListActivity activity;
        private final long roundStart;

        public RoundTimeout(NodeListActivity activity, long roundStart) {
            this.activity = activity;
            this.roundStart = roundStart;
        }

        @Override
        public void run() {
            // A timer from an ended or replaced round, or one firing while the screen is closing,
            // shows nothing.
            if (activity.lastCheckTime != roundStart || activity.isFinishing()) {
                return;
            }
            activity.progressDialog = ConfirmDialogs.showTwoButtonDialog(activity.context,
                    activity.getString(R.string.node_list_round_slow), activity.getString(R.string.node_list_retry),
                    activity.getString(R.string.node_list_show),
                    new NodeListActionClickListener(this, 0), new NodeListActionClickListener(this, 1));
        }
    }
}
