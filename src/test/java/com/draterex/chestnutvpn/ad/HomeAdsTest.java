/*
 * Robolectric tests of the home screen's ad handling, run against a local backend stub: ad configs
 * with and without a scene prefix, the exit interstitial's five-minute gap and its reload, and the
 * home banner's load and failure logging. The backend is started by the helper or by each test,
 * and it is stopped once after the class. After each test the configs reply is cleared and the
 * shared connection state is set back to 0. Ad readiness is polled with Wait.until rather than
 * asserted at once.
 */
package com.draterex.chestnutvpn.ad;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import ads.ExitAdCallback;
import app.events.HomeBannerAdListener;
import app.util.AppPrefs;
import backend.BackendServer;
import start.HostNetwork;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testutil.Wait;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @After
    public void reset() {
        // Replaces any configs reply a test set with code 0 and no body, so the scene-id config of
        // one test does not reach the next.
        BackendServer.reply("app/configs", 0, null);
        MyApplication.connectionState = 0;
    }

    /**
     * Builds a home screen as a returning user: the backend runs, the host network reports Wi-Fi,
     * and is_first is false so no first-launch notice is shown. Idling the main looper runs the
     * work posted during setup before the test looks at the screen.
     */
    private static HomeActivity home() throws Exception {
        BackendServer.start();
        HostNetwork.connectWifi(RuntimeEnvironment.getApplication());
        AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("is_first", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    @Test
    public void adConfigWithoutAndWithSceneId() throws Exception {
        BackendServer.start();
        // No configs reply is set at this point, and the connect ad is expected to load as
        // connect_ad with no scene id.
        MyApplication.adManager.setPlace6Ad(null);
        ExitAdCallback connect = MyApplication.adManager.connectAd;
        Wait.until(connect::isInterstitialReady);
        assertEquals("connect_ad", connect.currentAd.getAdId());
        assertNull(connect.currentAd.getSceneId());

        // The reply body is a quoted, encrypted JSON string. Its id "s1+a9+x" is expected to split
        // on '+' into scene s1 and ad a9, and the third part is kept in neither.
        BackendServer.reply("app/configs", 200, "\"" + BackendServer.encrypt("{\"code\":200,\"data\":{\"ads\":"
                + "{\"adId\":\"s1+a9+x\",\"adType\":2,\"adPlace\":8,\"platForm\":\"tradplus\"}}}") + "\"");
        MyApplication.adManager.setPlace8Ad(null);
        ExitAdCallback disconnect = MyApplication.adManager.disconnectAd;
        Wait.until(disconnect::isInterstitialReady);
        assertEquals("s1", disconnect.currentAd.getSceneId());
        assertEquals("a9", disconnect.currentAd.getAdId());
    }

    @Test
    public void exitAdShowsOnlyFiveMinutesAfterTheLastAndReloadsAfterClose() throws Exception {
        HomeActivity home = home();
        home.requestAd(null);
        ExitAdCallback exit = MyApplication.adManager.exitAd;
        Wait.until(exit::isInterstitialReady);
        NodePojo node = new NodePojo();
        node.setIp("127.0.0.2");
        HomeActivity.currentNode = node;
        SharedPreferences prefs = AppPrefs.getPrefs(home);

        // 299 seconds ago is one second inside the five-minute gap, so the exit ad must not show.
        // The stored time stays unchanged, the loaded ad stays ready, and the disconnect still
        // sets the state to 0.
        long recent = System.currentTimeMillis() - 299_000L;
        prefs.edit().putLong("exit_ad_time", recent).commit();
        MyApplication.connectionState = 2;
        home.showAdDisconnectDialog(0);
        home.adDisconnectDialog.findViewById(2131362196).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(recent, prefs.getLong("exit_ad_time", 0L));
        assertTrue(exit.isInterstitialReady());
        assertEquals(0, MyApplication.connectionState);

        // The shown interstitial is kept so the later wait can tell a reloaded ad from this one.
        TPInterstitial shownAd = exit.interstitial;
        // 301 seconds ago is past the gap, so this time the ad shows. The stored time moves to
        // within ten seconds of now, and after close a new interstitial replaces the shown one.
        prefs.edit().putLong("exit_ad_time", System.currentTimeMillis() - 301_000L).commit();
        MyApplication.connectionState = 2;
        home.showAdDisconnectDialog(0);
        home.adDisconnectDialog.findViewById(2131362196).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - prefs.getLong("exit_ad_time", 0L) < 10000L);
        Wait.until(() -> exit.isInterstitialReady() && exit.interstitial != shownAd);
        assertEquals("exit_ad", exit.currentAd.getAdId());
    }

    @Test
    public void bannerLoadsThenItsLoadFailureIsLogged() throws Exception {
        HomeActivity home = home();
        // adNotReady turns false once the banner has loaded, and the banner is then visible with
        // scene home_scene and id home_banner.
        Wait.until(() -> !home.adNotReady);
        assertEquals("home_scene", home.bannerAd.getSceneId());
        assertEquals("home_banner", home.bannerAd.getAdId());
        assertEquals(View.VISIBLE, home.binding.bannerLayout.getVisibility());

        // Calls the listener's failure hook directly with code 3 and message "no fill". The hook
        // sets adNotReady again and logs ads_load_failed_9, whose errorMsg joins the code and the
        // message with no separator.
        new HomeBannerAdListener(home).onAdLoadFailed(new TPAdError(3, "no fill"));
        assertTrue(home.adNotReady);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l ->
                l.msg.contains("ads_load_failed_9") && l.msg.contains("errorMsg=3no fill")));
    }
}
