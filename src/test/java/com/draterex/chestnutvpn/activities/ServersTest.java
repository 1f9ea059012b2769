/*
 * Tests how servers are measured and how nodes are chosen across HomeActivity and
 * NodeListActivity. Servers are stored through AppPrefs with nodes on loopback addresses, so they
 * answer, and on down.invalid, a reserved name that cannot resolve, so a node fails and reads 999.
 * The screens then measure on their own threads, and waitFor alternates real sleeps with looper
 * time until a stored preference key or an activity field shows the result. Results travel between
 * the screens by building NodeListActivity from the intent home started and feeding its result
 * back with receiveResult. Static fields of HomeActivity, MyApplication and AppPrefs outlive
 * activities and are reset before each test.
 */
package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import app.ui.views.ModeLayoutPair;
import app.util.AppPrefs;
import start.HostNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.idle;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.events") // AppsActivityTest's sandbox: the native library loads in one only
public class ServersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppPrefs.prefs = null;
        // These statics survive from test to test in the same sandbox, so one test's chosen nodes,
        // server type and connection state would otherwise leak into the next.
        HomeActivity.selectedNode = HomeActivity.currentNode = null;
        HomeActivity.serverType = HomeActivity.selectedProcType = 0;
        MyApplication.connectionState = 0;
        HostNetwork.connectWifi(app);
    }

    /** Nodes as "ip/city", on loopback; a name that cannot be looked up is a node that fails. */
    private static ServerPojo server(String country, String type, String... nodes) {
        ServerPojo s = new ServerPojo();
        s.setCountry(country);
        // Type "1" is what the list labels TCP, as the Austin row in the list test shows.
        s.setProcType(type);
        s.setUseServerList(new ArrayList<>());
        for (String n : nodes) {
            NodePojo node = new NodePojo();
            node.setIp(n.split("/")[0]);
            node.setCity(n.split("/")[1]);
            node.setPort("1194");
            node.setCertificate("chestnutvpn.ovpn_1");
            s.getUseServerList().add(node);
        }
        return s;
    }

    private static ArrayList<ServerPojo> servers() {
        // Four servers: US type 1 with one good and one failing node, US type 2, JP type 2 and DE
        // type 1, covering three countries and both types.
        return new ArrayList<>(Arrays.asList(server("US", "1", "127.0.0.2/dallas", "down.invalid/austin"),
                server("US", "2", "127.0.0.3/boston"), server("JP", "2", "127.0.0.4/tokyo"),
                server("DE", "1", "127.0.0.5/berlin")));
    }

    /** Waits (real time) for the measuring threads, letting the main looper run. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 20 ms sleep plus idle(20), then the final assert fails if the
        // condition still does not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String saved(String key) {
        // Returns null for a key never written, which is what the waits test for.
        return AppPrefs.getPrefs(app).getString(key, null);
    }

    private HomeActivity home() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home counts as ready once either measured list is stored: server_data_speed without
        // priority countries, priority_data_speed with them.
        waitFor(() -> saved("server_data_speed") != null || saved("priority_data_speed") != null);
        return home;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the list from home's server row, lets pick() choose, hands the result to home. */
    private NodeListActivity pickFromHome(HomeActivity home, java.util.function.Consumer<NodeListActivity> pick) {
        // Building the list from the very intent home started keeps any extras home put in it,
        // such as server_type.
        home.findViewById(R.id.home_node_row).performClick();
        IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        NodeListActivity list = Robolectric.buildActivity(NodeListActivity.class, sent.intent).setup().get();
        pick.accept(list);
        assertTrue(list.isFinishing());
        // Hands the list's result code and intent to home as the framework would, then runs home's
        // posted work.
        shadowOf(home).receiveResult(sent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle(0);
        return list;
    }

    /**
     * Returns the mode of the single pair whose icon is home_mode_on, -1 when none is lit and -2
     * when two or more are, so either bad state fails a comparison with a real mode.
     */
    private static int modeOn(HomeActivity home) {
        int on = -1;
        for (ModeLayoutPair p : home.modePairs) {
            if (shadowOf(p.icon.getDrawable()).getCreatedFromResId() == R.drawable.home_mode_on) {
                on = on == -1 ? p.mode : -2;
            }
        }
        return on;
    }

    @Test
    public void homeFindsFastestNodeAndSavesMeasuredLists() throws Exception {
        AppPrefs.saveServers(app, servers());
        HomeActivity home = home();
        // The stored list keeps the input order: the US server first, with dallas before austin
        // even though austin failed.
        List<ServerPojo> speeds = JSON.parseArray(saved("server_data_speed"), ServerPojo.class);
        assertEquals(4, speeds.size());
        List<NodePojo> us = speeds.get(0).getUseServerList();
        assertEquals("dallas austin", us.get(0).getCity() + " " + us.get(1).getCity());
        assertTrue(us.get(0).getServerSpeed() < 999);
        assertEquals(999, us.get(1).getServerSpeed()); // its measurement failed
        NodePojo fastest = HomeActivity.selectedNode;
        assertTrue(fastest.getServerSpeed() < 999);
        // The fastest node becomes selectedNode, and home shows it as "country - city".
        assertEquals(fastest.getCountry() + " - " + fastest.getCity(), home.binding.nodeText.getText().toString());
        assertNull(saved("priority_data_speed"));

        // priority countries from the config: only their servers are measured
        AppPrefs.prefs = null;
        // Clearing the apps_spf file drops the first run's server_data_speed, so the wait in
        // home() must stop on the new priority result, and the final assert can show that no
        // general list was stored.
        app.getSharedPreferences("apps_spf", 0).edit().clear().commit();
        AppPrefs.saveServersWithPriority(app, servers(), new ArrayList<>(Arrays.asList("JP")));
        home = home();
        List<ServerPojo> priority = JSON.parseArray(saved("priority_data_speed"), ServerPojo.class);
        // Only JP's single server is measured and stored, and its tokyo node is the one home
        // shows.
        assertEquals(1, priority.size());
        assertEquals("127.0.0.4", priority.get(0).getUseServerList().get(0).getIp());
        assertEquals("JP - tokyo", home.binding.nodeText.getText().toString());
        assertNull(saved("server_data_speed"));
    }

    @Test
    public void listMeasuresStoredServersShowsFlagsAndSlowNodesLast() throws Exception {
        AppPrefs.saveServers(app, servers());
        NodeListActivity list = Robolectric.buildActivity(NodeListActivity.class).setup().get();
        waitFor(() -> list.lastCheckTime == 0);
        ExpandableListView rows = list.listViews.expandableList;
        assertEquals(4, list.serverList.size());
        assertEquals(View.VISIBLE, list.listViews.fastestLayout.getVisibility());
        assertTrue(list.listViews.messageText.getText().toString().startsWith("Fastest server: "));
        assertTrue(list.fastestNode.getServerSpeed() < 999);
        // With the first group expanded, rows 1 and 2 are its nodes, row 3 is the second US server
        // and row 4 is Japan; row 2 is austin, shown with a capitalised city and 999ms, after
        // dallas.
        rows.expandGroup(0);
        idle(100);
        View group = rows.getChildAt(0);
        // The country code US is shown by its full name.
        assertEquals("United States", text(group, R.id.group_country_name));
        assertEquals(R.drawable.flag_us, shadowOf(((ImageView) group.findViewById(R.id.group_flag_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_jp, shadowOf(((ImageView) rows.getChildAt(4).findViewById(R.id.group_flag_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Austin TCP 999ms", text(rows.getChildAt(2), R.id.socket_city) + " " + text(rows.getChildAt(2), R.id.socket_type) + " " + text(rows.getChildAt(2), R.id.socket_ping_text));
    }

    @Test
    public void listOfPriorityCountriesPicksFastestAmongThemOrAsksToRetry() throws Exception {
        AppPrefs.saveServersWithPriority(app, servers(), new ArrayList<>(Arrays.asList("JP")));
        NodeListActivity list = Robolectric.buildActivity(NodeListActivity.class).setup().get();
        waitFor(() -> saved("all_priority") != null);
        TreeSet<String> groups = new TreeSet<>();
        for (ServerPojo s : list.serverList) {
            groups.add(s.getCountry() + s.getUseServerList().size());
        }
        assertEquals("[DE1, JP1, US3]", groups.toString()); // all servers, grouped by country
        // The fastest node is picked only among priority-country nodes, so tokyo wins although the
        // other loopback nodes answer too.
        assertEquals("tokyo", list.fastestNode.getCity());
        // A nonzero all_priori_time shows the priority round stored the time it ran.
        assertTrue(AppPrefs.getPrefs(app).getLong("all_priori_time", 0) > 0);
        // the test counts as a round: a refresh only shows the wait
        long round = list.lastCheckTime;
        // Pressing refresh inside the lockout opens countDownDialog and leaves lastCheckTime
        // untouched, so no new round starts.
        list.listViews.refreshIcon.performClick();
        idle(0);
        assertTrue(list.countDownDialog.isShowing());
        assertEquals(round, list.lastCheckTime);

        // TCP servers hold no node of the priority country: no fastest node
        AppPrefs.getPrefs(app).edit().remove("all_priority").apply();
        // server_type 1 limits the list to the two type-1 servers, US and DE, neither of which has
        // a JP node.
        NodeListActivity tcp = Robolectric.buildActivity(NodeListActivity.class,
                new android.content.Intent().putExtra("server_type", 1)).setup().get();
        waitFor(() -> saved("all_priority") != null);
        assertEquals(2, tcp.serverList.size());
        assertNull(tcp.fastestNode);
        // With no fastest node, tapping the fastest row opens a retry dialog whose button closes
        // only the dialog; the list stays open.
        tcp.listViews.fastestLayout.performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("Refreshing.Please try again later.", text(retry.getWindow().getDecorView(), R.id.dialog_title));
        retry.findViewById(R.id.dialog_primary).performClick();
        assertFalse(retry.isShowing());
        assertFalse(tcp.isFinishing());
    }

    @Test
    public void pickedNodeOrFastestGoesHomeAndConnects() throws Exception {
        AppPrefs.saveServers(app, servers());
        HomeActivity home = home();
        // the list reads home's measured servers: the fastest is known at once
        String fastest = HomeActivity.selectedNode.getIp();
        // Tapping the fastest row sends that node home, where it becomes currentNode.
        pickFromHome(home, l -> l.listViews.fastestLayout.performClick());
        assertEquals(fastest, HomeActivity.currentNode.getIp());
        // connect asks for the VPN permission first, then goes on with mode 1
        IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null); // the user allows it
        // Delivering RESULT_OK for the permission request lets connect go on with the chosen
        // node's address.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(fastest, home.connectedServer);
        pickFromHome(home, l -> {
            ExpandableListView rows = l.listViews.expandableList;
            l.listViews.expandableList.expandGroup(2);
            // Group 2 is the JP server; the packed position of its child 0, the tokyo node,
            // converts to a flat row index once the group is expanded.
            rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        });
        assertEquals("127.0.0.4", HomeActivity.currentNode.getIp());
        // The picked node also becomes selectedNode, as the same object.
        assertSame(HomeActivity.currentNode, HomeActivity.selectedNode);
        assertEquals(1, home.connectMode);
        assertEquals("127.0.0.4", home.connectedServer); // connect started with that node
        assertEquals("JP - tokyo", home.binding.nodeText.getText().toString());
        assertEquals(0, MyApplication.connectionState); // no VPN profile here: the error path
    }

    @Test
    public void serverTypeSwitchesWhenNotConnectedOnly() throws Exception {
        // Austin is unreachable and tokyo answers, so the default UDP mode picks tokyo; switching
        // to TCP must then fall back to austin, the only TCP node, even though its measurement
        // failed.
        AppPrefs.saveServers(app, new ArrayList<>(Arrays.asList(server("US", "1", "down.invalid/austin"),
                server("JP", "2", "127.0.0.4/tokyo"))));
        HomeActivity home = home();
        assertEquals("tokyo", HomeActivity.selectedNode.getCity());
        assertEquals(0, modeOn(home));
        // Removing the stored list lets the wait below detect the TCP round's result.
        AppPrefs.getPrefs(app).edit().remove("server_data_speed").apply();
        home.findViewById(R.id.home_mode_tcp).performClick();
        waitFor(() -> saved("server_data_speed") != null);
        assertEquals(1, HomeActivity.serverType);
        assertEquals("austin", HomeActivity.selectedNode.getCity()); // the fastest TCP node
        assertEquals(1, modeOn(home));
        // the list opens on TCP servers
        NodeListActivity list = pickFromHome(home, l -> l.listViews.fastestLayout.performClick());
        // Home passes its current server type to the list as the server_type extra, so only the
        // single TCP server is listed.
        assertEquals(1, list.getIntent().getIntExtra("server_type", 0));
        assertEquals(1, list.serverList.size());

        // With connectionState at 2, choosing another mode shows adDisconnectDialog and leaves
        // both serverType and the lit mode on TCP.
        MyApplication.connectionState = 2;
        home.findViewById(R.id.home_mode_udp).performClick();
        assertTrue(home.adDisconnectDialog.isShowing());
        assertEquals(1, HomeActivity.serverType);
        assertEquals(1, modeOn(home));
    }
}
