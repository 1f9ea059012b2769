/*
 * Robolectric tests of the home screen's menu popup, its share and rate actions, the update and
 * first-launch dialogs, and the connect button's one-second tap window. The home helper writes
 * is_first before building the screen and idles the main looper, so posted dialogs and loads have
 * run. The update flags and banner map are static on MyApplication and are cleared after each
 * test. Opening home itself starts the loading screen, so most tests take that intent off the
 * queue first with next.
 */
package com.draterex.chestnutvpn.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.AppsActivity;
import com.draterex.chestnutvpn.activities.FaqActivity;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.LoadingActivity;
import com.draterex.chestnutvpn.activities.PrivacyActivity;
import com.draterex.chestnutvpn.activities.SettingsActivity;
import com.draterex.chestnutvpn.activities.SuggestActivity;
import com.draterex.chestnutvpn.location.ParticularsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.pojo.Constant;

import java.security.Permission;
import java.time.Duration;

import app.util.AppPrefs;
import app.ui.BannerConfigCallback;
import app.util.AppUtil;
import app.util.RequestSigner;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @After
    public void resetUpdate() {
        MyApplication.updateEnabled = false;
        MyApplication.forceUpdate = false;
        MyApplication.bannerAds.clear();
    }

    private HomeActivity home(boolean firstLaunch) {
        AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("is_first", firstLaunch).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next start, or
     * null when there is none.
     */
    private static Intent next(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeOpensLoadingScreenAndMenuRowsOpenTheirTargets() {
        HomeActivity home = home(false);
        assertEquals(LoadingActivity.class.getName(), next(home).getComponent().getClassName());
        // Rows and targets are paired by index, and a null target means the row must start
        // nothing.
        int[] rows = {R.id.menu_close, R.id.menu_home, R.id.menu_apps, R.id.menu_privacy,
                R.id.menu_settings, R.id.menu_faq, R.id.menu_suggest};
        Class<?>[] targets = {null, null, AppsActivity.class, PrivacyActivity.class,
                SettingsActivity.class, FaqActivity.class, SuggestActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.binding.menuIcon.performClick();
            MenuPopupWindow menu = home.menuPopup;
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(rows[i]).performClick();
            Intent started = next(home);
            if (targets[i] == null) {
                assertNull(started);
            } else {
                assertEquals(targets[i].getName(), started.getComponent().getClassName());
            }
            // Index 2 is the apps row, and the popup is not required to close after it.
            if (i != 2) {
                assertFalse("row " + i, menu.isShowing());
            }
        }
    }

    @Test
    public void menuBannerLoadsConfiguredAdAndSplitsSceneFromReply() throws Exception {
        BannerAdPojo configured = new BannerAdPojo();
        configured.setAdId("menu-ad");
        configured.setAdPlace(Constant.MENU_BANNER_AD);
        // A menu banner config put into the static map before the screen is built is loaded when
        // the menu opens.
        MyApplication.bannerAds.put(Constant.MENU_BANNER_AD, configured);
        HomeActivity home = home(false);
        home.binding.menuIcon.performClick();
        shadowOf(getMainLooper()).idle();
        MenuPopupWindow menu = home.menuPopup;
        assertTrue(menu.adLoaded);
        assertEquals(View.VISIBLE, menu.bannerLayout.getVisibility());

        // A fetched config whose id is "scene+ad" loads the ad under its scene.
        String reply = "{\"code\":200,\"data\":{\"ads\":{\"adId\":\"s1+ad2\",\"adPlace\":11}}}";
        // The callback is called directly with a built response: the call argument is null and the
        // body is the encrypted JSON in quotes.
        new BannerConfigCallback(menu).onResponse(null, new Response.Builder()
                .request(new Request.Builder().url("https://api.example/app/configs").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("\"" + RequestSigner.encryptString(reply) + "\"", null)).build());
        shadowOf(getMainLooper()).idle();
        assertEquals("s1", menu.adBannerPojo.getSceneId());
        assertEquals("ad2", menu.adBannerPojo.getAdId());
    }

    @Test
    public void rateOpensStoreOrFallsBackToWebPage() {
        HomeActivity home = home(false);
        next(home);
        // Makes startActivity fail for intents that nothing resolves, so the rate action has to
        // choose a target that exists.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        // With only an https browser registered, rate closes the popup and opens the store's web
        // page for this package.
        addActivity(pm, new ComponentName("org.browser", "org.browser.Main"), "https");

        home.binding.menuIcon.performClick();
        home.menuPopup.getContentView().findViewById(R.id.menu_rate).performClick();
        Intent web = next(home);
        assertFalse(home.menuPopup.isShowing());
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), web.getDataString());

        // Once a market handler is registered, handleMenuAction opens the store app by package
        // with a market URI instead.
        addActivity(pm, new ComponentName("com.android.vending", "com.android.vending.Store"), "market");
        home.handleMenuAction();
        Intent store = next(home);
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    /**
     * Registers an activity with a VIEW filter in the default category for the scheme, which an
     * implicit VIEW intent needs in order to resolve to it.
     */
    private static void addActivity(ShadowPackageManager pm, ComponentName cn, String scheme) {
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void shareSendsTheAppLinkThroughAChooser() {
        HomeActivity home = home(false);
        next(home);
        home.binding.shareIcon.performClick();
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.share_msg, home.getPackageName()), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static TextView exitButton(Dialog dialog) {
        return dialog.findViewById(R.id.dialog_secondary);
    }

    @Test
    public void optionalUpdateClosesOnceAndForcedUpdateExits() {
        // Key for this version's update prompt. Closing the optional dialog writes it false, and
        // the next launch shows no dialog.
        String flag = AppUtil.getAppVersion(RuntimeEnvironment.getApplication()) + "_update";
        MyApplication.updateEnabled = true;
        home(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Close", exitButton(dialog).getText().toString());
        exitButton(dialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).getBoolean(flag, true));
        // Clears the recorded dialogs, so a null latest dialog on the next launch shows that
        // nothing was opened.
        ShadowDialog.reset();
        home(false);
        assertNull(ShadowDialog.getLatestDialog());

        // A forced update is offered again; its button closes the screens and ends the process.
        MyApplication.forceUpdate = true;
        HomeActivity home = home(false);
        // A second screen is opened to check that the forced exit finishes screens besides home.
        ParticularsActivity particulars = Robolectric.buildActivity(ParticularsActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", exitButton(dialog).getText().toString());
        int[] exits = {0};
        // Counts each System.exit call and throws, so the test JVM keeps running. The empty
        // checkPermission lets every other permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit");
            }
        });
        try {
            exitButton(dialog).performClick();
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(exits[0] > 0);
        assertTrue(home.isFinishing());
        assertTrue(particulars.isFinishing());
    }

    @Test
    public void firstLaunchNoticeClearsFlagAndRequestsNotificationPermission() {
        HomeActivity home = home(true);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // No permission is requested while the notice is still waiting for an answer.
        assertNull(shadowOf(home).getLastRequestedPermission());
        notice.findViewById(R.id.dialog_primary).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertFalse(AppPrefs.getPrefs(home).getBoolean("is_first", true));
        // Accepting the notice clears is_first and requests POST_NOTIFICATIONS, and a later launch
        // shows no notice.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        ShadowDialog.reset();
        home(false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sends raw down and up events instead of performClick, so the click goes through the view's
     * own touch handling.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the click and lets the button's pressed state clear.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void connectButtonIgnoresSecondTapWithinOneSecond() {
        HomeActivity home = home(false);
        View connect = home.findViewById(R.id.home_connect_button);
        tap(connect);
        // The first tap counts once. A second tap only half a second later is ignored and leaves
        // the count at 1.
        assertEquals(1, home.tapCount);
        tap(connect);
        assertEquals(1, home.tapCount);
        // Once the window has passed the count starts again: the tap connects and opens a new one.
        home.lastTapTime -= 1000;
        // With lastTapTime moved back 1000 ms, the next tap opens a new window, so tapCount is 1
        // again and lastTapTime ends at least 1000 ms after the moved-back value.
        long windowStart = home.lastTapTime;
        tap(connect);
        assertEquals(1, home.tapCount);
        assertTrue(home.lastTapTime >= windowStart + 1000);
    }
}
