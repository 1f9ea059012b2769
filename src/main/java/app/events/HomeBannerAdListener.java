/*
 * Reports banner ad callbacks from the ad SDK back to HomeActivity. Each callback updates timing
 * and readiness fields the listener shares with the activity (adLoadTime, adShowTime,
 * adClickCount, adClickTime, adNotReady) and logs a Firebase event. The event name gets the
 * banner's ad place as a suffix when activity.bannerAd is set. The callbacks are expected in the
 * order load, impression, click, close: each logged "time" is measured from a timestamp an earlier
 * stage stored. Load, impression and click also pass event codes "1", "2" and "3" to logAdEvent.
 */
package app.events;

import android.os.Bundle;

import com.draterex.chestnutvpn.activities.HomeActivity;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;

public class HomeBannerAdListener extends BannerAdListener {

    public final HomeActivity activity;

    public HomeBannerAdListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClicked(TPAdInfo tpAdInfo) {
        // adClickTime records only the first click of a run; onAdClosed resets adClickCount to 0,
        // so the next click starts a new run.
        if(activity.adClickCount == 0) {
            activity.adClickTime = System.currentTimeMillis();
        }
        activity.adClickCount++;

        try {
            Bundle bundle = activity.createBundle();
            // Time since the impression: shown at 1000 ms and clicked at 4500 ms logs "3500ms".
            bundle.putString("time", (System.currentTimeMillis() - activity.adShowTime) + "ms");
            // Without a banner config (after a close) the event goes without its place suffix.
            if(activity.bannerAd != null) {
                activity.firebaseAnalytics.logEvent("ads_click_" + activity.bannerAd.getAdPlace(), bundle);
                activity.logAdEvent(activity.bannerAd, "3");
            } else {
                activity.firebaseAnalytics.logEvent("ads_click", bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdClosed(TPAdInfo tpAdInfo) {
        // Closing resets click counting, marks the ad not ready and drops the banner config, so
        // later events use the names without a place suffix.
        activity.adClickCount = 0;
        activity.adNotReady = true;
        activity.setBannerAd(null);
    }

    @Override
    public void onAdImpression(TPAdInfo tpAdInfo) {

        // adShowTime is stored before logging so clicks can measure from it; the logged value is
        // impression time minus adLoadTime.
        activity.adShowTime = System.currentTimeMillis();
        try {
            Bundle bundle = activity.createBundle();
            bundle.putString("time", (activity.adShowTime - activity.adLoadTime) + "ms");

            if(activity.bannerAd != null) {
                activity.firebaseAnalytics.logEvent("ads_show_success_" + activity.bannerAd.getAdPlace(), bundle);
                activity.logAdEvent(activity.bannerAd, "2");
            } else {
                activity.firebaseAnalytics.logEvent("ads_show_success", bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadFailed(TPAdError tpAdError) {
        activity.adNotReady = true;
        // Error code and message are joined with no separator, so code 3 with message "timeout"
        // gives "3timeout".
        String msg = tpAdError.getErrorCode() + tpAdError.getErrorMsg();
        try {
            Bundle bundle = activity.createBundle();
            bundle.putString("errorMsg", msg);
            bundle.putString("time", (System.currentTimeMillis() - activity.adStartTime) + "ms");
            if(activity.bannerAd != null) {
                activity.firebaseAnalytics.logEvent("ads_load_failed_" + activity.bannerAd.getAdPlace(), bundle);
            } else {
                activity.firebaseAnalytics.logEvent("ads_load_failed", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(TPAdInfo tpAdInfo) {

        // Clearing adNotReady marks the banner ready; load failure, show failure and close all set
        // it back to true.
        activity.adNotReady = false;
        try {
            // adLoadTime is stored here so onAdImpression can measure the delay between load and
            // display.
            activity.adLoadTime = System.currentTimeMillis();
            Bundle bundle = activity.createBundle();
            bundle.putString("time", (System.currentTimeMillis() - activity.adStartTime) + "ms");

            if(activity.bannerAd != null) {
                activity.firebaseAnalytics.logEvent("ads_load_success_" + activity.bannerAd.getAdPlace(), bundle);
                activity.logAdEvent(activity.bannerAd, "1");
            } else {
                activity.firebaseAnalytics.logEvent("ads_load_success", bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
        activity.adNotReady = true;
        // Only the ad network id of tpAdInfo is reported as the error message; tpAdError itself is
        // not read.
        String msg = tpAdInfo.adNetworkId + "";
        try {
            Bundle bundle = activity.createBundle();
            bundle.putString("errorMsg", msg);
            bundle.putString("time", (System.currentTimeMillis() - activity.adStartTime) + "ms");
            if(activity.bannerAd != null) {
                activity.firebaseAnalytics.logEvent("ads_show_failed_" + activity.bannerAd.getAdPlace(), bundle);
            } else {
                activity.firebaseAnalytics.logEvent("ads_show_failed", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
