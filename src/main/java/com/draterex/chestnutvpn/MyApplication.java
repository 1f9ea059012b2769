package com.draterex.chestnutvpn;

import android.app.Application;
import android.content.Context;

import com.draterex.chestnutvpn.ad.TPOpenAdManager;
import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.pojo.Constant;
import com.draterex.chestnutvpn.pojo.InterstitialAdPojo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import ads.ExitAdCallback;
import app.analytics.EventReporter;
import okhttp3.MediaType;

/**
 * Holds the app-wide singletons and states that the screens, callbacks and reporters share, and
 * starts the app-open ad manager.
 */
public class MyApplication extends Application {

    /**
     * The application context.
     */
    public static Context context;

    /**
     * 0: not connected, 1: connecting, 2: connected.
     */
    public static int connectionState = 0;
    /**
     * True only once the connected animation is shown. connectionState can already be 2 while the
     * connect ad holds it back.
     */
    public static boolean connected = false;
    public static boolean adConnection = false;

    public static boolean adsEnabled = false;
    public static int adMode = 0;
    /**
     * Set from the global ad config in milliseconds; 3 s until the config arrives.
     */
    public static long loadingTime = 3000L;

    /**
     * Update settings from the startup config: an update exists, and it is forced.
     */
    public static boolean updateEnabled = false;
    public static boolean forceUpdate = false;

    public static MediaType mediaType;
    public static FirebaseAnalytics firebaseAnalytics;
    public static EventReporter reporter;

    /**
     * Banner configs by ad place, as the ad config delivered them.
     */
    public static final HashMap<Integer, BannerAdPojo> bannerAds = new HashMap<>();

    /**
     * The interstitials of places 6, 7 and 8.
     */
    public static InterstitialAds adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the ad callbacks created later read this static context.
        context = getApplicationContext();
        // The JSON type of the request bodies, such as the banner config request.
        mediaType = MediaType.get("application/json; charset=utf-8");
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        reporter = new EventReporter(context);
        // HomeActivity.requestAd reaches the place 7 ad through this field, so it must exist
        // first.
        adManager = new InterstitialAds();
        new TPOpenAdManager(this);
    }

    /**
     * One ExitAdCallback per interstitial place; each is created when its config first arrives
     * and then loads the ad of that config.
     */
    public static final class InterstitialAds {
        public ExitAdCallback connectAd;
        public ExitAdCallback exitAd;
        public ExitAdCallback disconnectAd;

        public void setPlace6Ad(InterstitialAdPojo ad) {
            // Created only once per place; later configs load into the same callback.
            if (connectAd == null) {
                connectAd = new ExitAdCallback(context, Constant.CONNECT_AD);
            }
            connectAd.loadAd(ad);
        }

        public void setPlace7Ad(InterstitialAdPojo ad) {
            if (exitAd == null) {
                exitAd = new ExitAdCallback(context, Constant.EXIT_AD);
            }
            exitAd.loadAd(ad);
        }

        public void setPlace8Ad(InterstitialAdPojo ad) {
            if (disconnectAd == null) {
                disconnectAd = new ExitAdCallback(context, Constant.DIS_INTER_AD_PLACE);
            }
            disconnectAd.loadAd(ad);
        }
    }
}
