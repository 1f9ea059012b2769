/*
 * Tests the app-selection screen against four packages installed into the shadow package manager,
 * of which only browser and Maps are expected in the list. Each test opens AppsActivity, waits in
 * real time for background loading to fill the list, then clicks rows, the select-all and reselect
 * controls or types into the search box. Rows are read back as one string of names with a +/- mark
 * taken from the check drawable's resource id. The tag that the back icon hands back and the
 * values AppPrefs stores (proxy_all_apps and the proxy app set) show what was saved and when.
 */
package com.draterex.chestnutvpn.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.pojo.NodePojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.util.AppPrefs;
import start.HostNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.idle;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.events") // its clock (the reselect lockout) is the looper's
public class AppsActivityTest {
    /**
     * The application Robolectric creates for each test; its package manager receives the
     * installed packages and its preferences hold the saved choice.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        AppPrefs.prefs = null; // held from the previous test's application
        // Notes requests no INTERNET and com.android.vending is left out, so two rows remain;
        // browser sorts before Maps only under a case-insensitive order, because 'M' comes before
        // 'b' in plain character order.
        install("org.maps", "Maps", true);
        install("org.browser", "browser", true);
        install("org.notes", "Notes", false);
        install("com.android.vending", "Store", true);
    }

    /**
     * Builds a minimal PackageInfo labelled through nonLocalizedLabel, so no string resource is
     * needed, requesting INTERNET or nothing.
     */
    private void install(String pkg, String label, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = internet ? new String[]{Manifest.permission.INTERNET} : new String[0];
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Waits (real time) for the loader / filter threads until the list shows n rows. */
    private static ListView waitRows(Activity a, int n) throws InterruptedException {
        ListView list = a.findViewById(R.id.apps_list_view);
        // Polls up to 200 rounds of a 20 ms sleep plus idle(50), requiring visibility as well as
        // the row count before it stops.
        for (int i = 0; i < 200 && (list.getVisibility() != View.VISIBLE || list.getChildCount() != n); i++) {
            Thread.sleep(20);
            idle(50);
        }
        // Fails here rather than handing back a list that has not reached n rows.
        assertEquals(n, list.getChildCount());
        return list;
    }

    private static String rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The resource the check icon was created from tells the on state from the off state
            // without comparing bitmaps.
            int check = shadowOf(((ImageView) row.findViewById(R.id.app_check_icon)).getDrawable()).getCreatedFromResId();
            // A row reads as its name plus + when the icon is check_on and - otherwise, joined by
            // spaces, e.g. "browser+ Maps-".
            out.add(((TextView) row.findViewById(R.id.app_name_text)).getText() + (check == R.drawable.check_on ? "+" : "-"));
        }
        return String.join(" ", out);
    }

    private AppsActivity open() {
        // setup() drives the activity through create, start, resume and visible, so its loading
        // has begun by the time this returns.
        return Robolectric.buildActivity(AppsActivity.class).setup().get();
    }

    private static void click(ListView list, int row) {
        // The row's position also serves as its id in the click.
        list.performItemClick(list.getChildAt(row), row, row);
        idle(0);
    }

    /** Presses the screen's back icon and returns the tag handed to home, or null when none. */
    private static String back(AppsActivity a) {
        a.findViewById(R.id.apps_back_icon).performClick();
        // The back icon must finish the screen, and the result code must match the result intent:
        // RESULT_OK exactly when one was set, RESULT_CANCELED when none was.
        assertTrue(a.isFinishing());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(a).getResultCode());
        return data == null ? null : data.getStringExtra("tag");
    }

    private String saved() {
        // Renders stored state as the raw proxy_all_apps value, null when it was never written,
        // plus the proxy app set sorted by TreeSet, e.g. "false [org.browser]".
        return AppPrefs.getPrefs(app).getAll().get("proxy_all_apps") + " " + new TreeSet<>(AppPrefs.getProxyApps(app));
    }

    private static int selectAllIcon(Activity a) {
        // The select-all state is read from its background resource: the tests expect
        // ic_appcheckbox_disable while every app is chosen and ic_appcheckbox_enable once any app
        // is unchosen.
        return shadowOf(((ImageView) a.findViewById(R.id.apps_select_all_icon)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsInternetAppsSortedAllSelected() throws Exception {
        AppsActivity a = open();
        ListView list = waitRows(a, 2);
        // Every listed app starts chosen.
        assertEquals("browser+ Maps+", rows(list));
        assertEquals(View.VISIBLE, a.findViewById(R.id.apps_search_edit).getVisibility());
        assertEquals(R.drawable.ic_appcheckbox_disable, selectAllIcon(a));
        // first run: the listed choice becomes the stored baseline
        assertEquals("null [org.browser, org.maps]", saved());
    }

    @Test
    public void searchFiltersByNameIgnoringCase() throws Exception {
        AppsActivity a = open();
        waitRows(a, 2);
        EditText search = a.findViewById(R.id.apps_search_edit);
        // Upper-case MAP still matches Maps, and clearing the text brings both rows back.
        search.setText("MAP");
        assertEquals("Maps+", rows(waitRows(a, 1)));
        search.setText("");
        assertEquals("browser+ Maps+", rows(waitRows(a, 2)));
    }

    @Test
    public void choicesUnderASearchCoverTheAppsItHides() throws Exception {
        AppsActivity a = open();
        waitRows(a, 2);
        EditText search = a.findViewById(R.id.apps_search_edit);
        search.setText("MAP");
        // Unchecks Maps while browser is filtered out of view.
        click(waitRows(a, 1), 0);
        assertEquals(R.drawable.ic_appcheckbox_enable, selectAllIcon(a)); // the hidden browser stays chosen
        // The changed choice makes back hand home the tag "app" and stores proxy_all_apps false
        // with browser alone.
        assertEquals("app", back(a));
        assertEquals("false [org.browser]", saved());

        // Reopening starts from that stored choice; under the same filter, select-all pressed
        // twice leaves both apps unchecked once the filter is cleared, so select-all also changed
        // the hidden browser row.
        a = open();
        waitRows(a, 2);
        search = a.findViewById(R.id.apps_search_edit);
        search.setText("MAP");
        waitRows(a, 1);
        View selectAll = a.findViewById(R.id.apps_select_all_layout);
        selectAll.performClick();
        selectAll.performClick();
        search.setText("");
        assertEquals("browser- Maps-", rows(waitRows(a, 2)));
    }

    @Test
    public void toggleOutOfAndBackIntoAllAppsSavesOnlyChanges() throws Exception {
        AppsActivity a = open();
        ListView list = waitRows(a, 2);
        // Unchecking Maps and checking it again returns to all-chosen, then select-all turns every
        // row off and on again.
        click(list, 1);
        assertEquals("browser+ Maps-", rows(list));
        assertEquals(R.drawable.ic_appcheckbox_enable, selectAllIcon(a));
        click(list, 1);
        assertEquals(R.drawable.ic_appcheckbox_disable, selectAllIcon(a));
        View selectAll = a.findViewById(R.id.apps_select_all_layout);
        selectAll.performClick();
        idle(0);
        assertEquals("browser- Maps-", rows(list));
        selectAll.performClick();
        idle(0);
        assertEquals("browser+ Maps+", rows(list));
        // The final choice equals the stored baseline, so back sets no result intent and the
        // stored values are unchanged.
        assertNull(back(a));
        assertEquals("null [org.browser, org.maps]", saved());

        // Unchecking Maps from the all-chosen baseline saves proxy_all_apps false with browser
        // alone.
        a = open();
        click(waitRows(a, 2), 1);
        assertEquals("app", back(a));
        assertEquals("false [org.browser]", saved());

        // Opening and leaving without a change shows the stored choice and returns no tag.
        a = open();
        list = waitRows(a, 2);
        assertEquals("browser+ Maps-", rows(list));
        assertNull(back(a));

        a = open();
        // Checking Maps again makes every app chosen: proxy_all_apps becomes true while the stored
        // set stays [org.browser].
        click(waitRows(a, 2), 1);
        assertEquals("app", back(a));
        assertEquals("true [org.browser]", saved());
    }

    @Test
    public void reselectClearsOnceAMinuteAndShowsCountdown() throws Exception {
        AppsActivity a = open();
        ListView list = waitRows(a, 2);
        idle(61000); // the host clock starts near 0: as if a reselect had just happened
        View reselect = a.findViewById(R.id.apps_reselect_layout);
        // With the lockout passed, reselect unchecks every row.
        reselect.performClick();
        idle(0);
        assertEquals("browser- Maps-", rows(list));
        click(list, 0);
        // About 10 s after the first reselect, a second press shows the countdown dialog instead;
        // its text drops by one second per second of looper time, 49s then 48s, and the rows stay
        // as they were.
        idle(10000);
        reselect.performClick();
        idle(0);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        TextView count = wait.findViewById(R.id.countdown_text);
        assertEquals("Next Refresh time: 49s", count.getText().toString());
        idle(1000);
        assertEquals("Next Refresh time: 48s", count.getText().toString());
        assertEquals("browser+ Maps-", rows(list));
        wait.dismiss();
        // A further 50 s ends the lockout: the reselect icon is back to apps_reselect_normal and a
        // press clears the rows without showing the dialog.
        idle(50000);
        assertEquals(R.drawable.apps_reselect_normal, shadowOf(((ImageView) a.findViewById(R.id.apps_reselect_icon)).getDrawable()).getCreatedFromResId());
        reselect.performClick();
        idle(0);
        assertFalse(wait.isShowing());
        assertEquals("browser- Maps-", rows(list));
        assertEquals("app", back(a));
        // The cleared choice saves proxy_all_apps false with an empty set.
        assertEquals("false []", saved());
    }

    @Test
    public void menuOpensAppsAndAChangeReachesHome() throws Exception {
        HostNetwork.connectWifi(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_menu).performClick();
        // The menu's Apps item starts AppsActivity for a result; that same intent builds the
        // screen, so its result can be handed back to home.
        home.menuPopup.getContentView().findViewById(R.id.menu_apps).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppsActivity.class.getName(), sent.intent.getComponent().getClassName());
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class, sent.intent).setup().get();
        click(waitRows(a, 2), 1);
        assertEquals("app", back(a));
        // connected: home disconnects and reconnects with the new choice
        MyApplication.connectionState = 2;
        HomeActivity.currentNode = new NodePojo();
        HomeActivity.currentNode.setIp("127.0.0.1");
        shadowOf(home).receiveResult(sent.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle(0);
        ArrayList<View> found = new ArrayList<>();
        home.dialog.getWindow().getDecorView().findViewsWithText(found, "Enabling settings...", View.FIND_VIEWS_WITH_TEXT);
        // The progress dialog must be showing with exactly one view holding that text.
        assertTrue(home.dialog.isShowing() && found.size() == 1);
    }
}
