/*
 * Listener for the TradPlus interstitial shown on the splash screen; it reads and writes shared
 * fields of SplashActivity. A successful load logs a Firebase event with the time since
 * adLoadStartTime, sets loadState to 2 and shows the ad at once. A failed load retries while
 * adRetryCount is positive and otherwise logs the failure and sets loadState to 3. Impression,
 * click and video-error callbacks mostly log timings and report events. Closing the ad or a video
 * error returns control through SplashActivity.onAdFinished.
 */
package app.events;

import android.os.Bundle;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.SplashActivity;
import com.draterex.chestnutvpn.pojo.InterstitialAdPojo;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;

public class InterstitialAdCallback implements InterstitialAdListener {
    public final SplashActivity splashActivity;
    /**
     * Used only to reload after a failure; all logging and showing read
     * splashActivity.currentAdPojo instead.
     */
    public final InterstitialAdPojo adPojo;

    public InterstitialAdCallback(SplashActivity splashActivity, InterstitialAdPojo adPojo) {
        this.splashActivity = splashActivity;
        this.adPojo = adPojo;
    }

    @Override
    public void onAdLoaded(TPAdInfo adInfo) {
        try {
            Bundle bundle = splashActivity.createEventBundle();
            bundle.putInt("status", 0);
            bundle.putString("time", (System.currentTimeMillis() - splashActivity.adLoadStartTime) + "ms");
            // If currentAdPojo is null, getAdPlace throws before the place-specific event is
            // logged, so the inner catch logs the generic event and skips the report.
            try {
                MyApplication.firebaseAnalytics.logEvent("ads_load_success_" + splashActivity.currentAdPojo.getAdPlace(), bundle);
                splashActivity.reportAdEvent(splashActivity.currentAdPojo, "1");
            } catch (Exception e) {
                MyApplication.firebaseAnalytics.logEvent("ads_load_success", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        splashActivity.loadState = 2;
        // With a scene id, the scenario is entered before showAd and the same id is passed to it;
        // without one, the ad is shown with a null scene.
        if (splashActivity.currentAdPojo.getSceneId() != null) {
            splashActivity.interstitial.entryAdScenario(splashActivity.currentAdPojo.getSceneId());
            splashActivity.interstitial.showAd(splashActivity.activity, splashActivity.currentAdPojo.getSceneId());
        } else {
            splashActivity.interstitial.showAd(splashActivity.activity, null);
        }
    }

    @Override
    public void onAdFailed(TPAdError tpAdError) {
        // Each failure spends one retry and reloads the same adPojo, e.g. adRetryCount 2 allows up
        // to three load attempts before loadState becomes 3.
        if (splashActivity.adRetryCount > 0) {
            splashActivity.adRetryCount--;
            SplashActivity.loadSplashAd(splashActivity, adPojo);
        } else {
            String error = tpAdError.getErrorMsg();
            try {
                Bundle bundle = splashActivity.createEventBundle();
                bundle.putInt("status", 0);
                bundle.putString("time", (System.currentTimeMillis() - splashActivity.adLoadStartTime) + "ms");
                if (error != null) bundle.putString("errorMsg", error);
                if (splashActivity.currentAdPojo != null) {
                    MyApplication.firebaseAnalytics.logEvent("ads_load_failed_" + splashActivity.currentAdPojo.getAdPlace(),  bundle);
                    splashActivity.reportAdEvent(splashActivity.currentAdPojo, "1");
                } else {
                    MyApplication.firebaseAnalytics.logEvent("ads_load_failed", bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A final failure is recorded only in loadState; onAdFinished is not called from this
            // path.
            splashActivity.loadState = 3;
        }
    }

    @Override
    public void onAdImpression(TPAdInfo adInfo) {
        // Stamped before logging, so the click and video-error timings below measure from the
        // impression.
        splashActivity.adShowTime = System.currentTimeMillis();
        try {
            Bundle bundle = splashActivity.createEventBundle();
            bundle.putInt("status", 0);
            bundle.putString("time", (splashActivity.adShowTime - splashActivity.adLoadStartTime) + "ms");
            if (splashActivity.currentAdPojo != null) {
                MyApplication.firebaseAnalytics.logEvent("ads_show_success_" + splashActivity.currentAdPojo.getAdPlace(), bundle);
                splashActivity.reportAdEvent(splashActivity.currentAdPojo, "2");
            } else {
                MyApplication.firebaseAnalytics.logEvent("ads_show_success", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(TPAdInfo adInfo) {
        try {
            Bundle bundle = splashActivity.createEventBundle();
            // Measured from adShowTime, so this is the time from impression to click.
            bundle.putString("time", (System.currentTimeMillis() - splashActivity.adShowTime) + "ms");
            MyApplication.firebaseAnalytics.logEvent("ads_click", bundle);
            splashActivity.reportAdEvent(splashActivity.currentAdPojo, "3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed(TPAdInfo adInfo) {
        // The SDK object is destroyed and cleared, and currentAdPojo is reset before onAdFinished,
        // so any later callback sees no current ad.
        if (splashActivity.interstitial != null) {
            splashActivity.interstitial.onDestory();
            splashActivity.interstitial = null;
        }
        splashActivity.currentAdPojo = null;
        SplashActivity.onAdFinished(splashActivity);
    }

    @Override
    public void onAdVideoError(TPAdInfo adInfo, TPAdError tpAdError) {
        String error = tpAdError.getErrorMsg();
        try {
            Bundle bundle = splashActivity.createEventBundle();
            bundle.putString("time", (System.currentTimeMillis() - splashActivity.adShowTime) + "ms");
            if (error != null) bundle.putString("errorMsg", error);
            if (splashActivity.currentAdPojo != null) {
                MyApplication.firebaseAnalytics.logEvent("ads_show_failed_" + splashActivity.currentAdPojo.getAdPlace(), bundle);
            } else {
                MyApplication.firebaseAnalytics.logEvent("ads_show_failed", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A video error ends the splash ad flow like a close but leaves interstitial and
        // currentAdPojo in place.
        SplashActivity.onAdFinished(splashActivity);
    }
}
