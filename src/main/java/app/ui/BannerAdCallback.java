/*
 * Receives a banner's ad lifecycle callbacks and turns each one into an analytics event on the
 * shared menu window, reading and writing its adLoaded, loadTime, showTime and adBannerPojo
 * fields. Event names get the placement appended only when menu.adBannerPojo is set. Only in that
 * case do load success, impression and click also call menu.reportAdEvent, with codes "1", "2" and
 * "3" respectively. Load success shows the banner, while a show failure or a close requests a new
 * load with a null config. Durations are elapsed milliseconds: a load that started at 10000 and
 * ended at 10450 logs "450ms".
 */
package app.ui;

import android.os.Bundle;

import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.ui.MenuPopupWindow;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;

public class BannerAdCallback extends BannerAdListener {
    /**
     * The popup window whose ad state and analytics helpers every callback uses. It is set once,
     * at construction.
     */
    public final MenuPopupWindow menu;

    public BannerAdCallback(MenuPopupWindow menu) {
        super();
        this.menu = menu;
    }

    @Override
    public void onBannerRefreshed() {
    }

    @Override
    public void onAdLoaded(TPAdInfo tpAdInfo) {
        // "time" is measured from the load start; loadTime is then set to the load end, the
        // baseline for the impression and failure events.
        this.menu.adLoaded = true;
        try {
            Bundle bundle = menu.createEventBundle();
            bundle.putInt("status", 0);
            bundle.putString("time", System.currentTimeMillis() - menu.loadTime + "ms");
            menu.loadTime = System.currentTimeMillis();
            if (menu.adBannerPojo != null) {
                FirebaseAnalytics firebaseAnalytics = menu.firebaseAnalytics;
                String eventName = "ads_load_success_" + menu.adBannerPojo.getAdPlace();
                firebaseAnalytics.logEvent(eventName, bundle);
                menu.reportAdEvent(menu.adBannerPojo, "1");
            } else {
                menu.firebaseAnalytics.logEvent("ads_load_success", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the logging above threw, because the try covers only the analytics work.
        this.menu.showBanner();
    }

    @Override
    public void onAdClicked(TPAdInfo tpAdInfo) {
        try {
            Bundle bundle = menu.createEventBundle();
            // Measured from showTime, which onAdImpression sets, so the value is how long after
            // the impression the click came.
            bundle.putString("time", System.currentTimeMillis() - menu.showTime + "ms");
            if (menu.adBannerPojo != null) {
                FirebaseAnalytics firebaseAnalytics = menu.firebaseAnalytics;
                String eventName = "ads_click_" + menu.adBannerPojo.getAdPlace();
                firebaseAnalytics.logEvent(eventName, bundle);
                menu.reportAdEvent(menu.adBannerPojo, "3");
            } else {
                menu.firebaseAnalytics.logEvent("ads_click", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdImpression(TPAdInfo tpAdInfo) {
        // Set before logging so that this event and any later click both measure from the
        // impression moment. The logged time here is showTime minus the load-end time that
        // onAdLoaded stored.
        this.menu.showTime = System.currentTimeMillis();
        try {
            Bundle bundle = menu.createEventBundle();
            bundle.putInt("status", 0);
            bundle.putString("time", menu.showTime - menu.loadTime + "ms");
            BannerAdPojo adBannerPojo = menu.adBannerPojo;
            if (adBannerPojo != null) {
                menu.reportAdEvent(adBannerPojo, "2");
                FirebaseAnalytics firebaseAnalytics = menu.firebaseAnalytics;
                String eventName = "ads_show_success_" + menu.adBannerPojo.getAdPlace();
                firebaseAnalytics.logEvent(eventName, bundle);
            } else {
                menu.firebaseAnalytics.logEvent("ads_show_success", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadFailed(TPAdError tpAdError) {
        // The flag is cleared before logging, so it is reset even if building the event throws.
        this.menu.adLoaded = false;
        // The code and message are joined without a separator: code 3001 with message "timeout"
        // gives "3001timeout".
        String errorMsg = tpAdError.getErrorCode() + tpAdError.getErrorMsg();
        try {
            Bundle bundle = menu.createEventBundle();
            bundle.putInt("status", 1);
            bundle.putString("errorMsg", errorMsg);
            // Unlike onAdLoaded, this does not reset loadTime, so it still holds the value the
            // menu last stored.
            bundle.putString("time", System.currentTimeMillis() - menu.loadTime + "ms");
            if (menu.adBannerPojo != null) {
                FirebaseAnalytics firebaseAnalytics = menu.firebaseAnalytics;
                String eventName = "ads_load_failed_" + menu.adBannerPojo.getAdPlace();
                firebaseAnalytics.logEvent(eventName, bundle);
            } else {
                menu.firebaseAnalytics.logEvent("ads_load_failed", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
        // A new load is requested first, with a null config, before the failure is logged.
        this.menu.loadBanner(null);
        // Only the message is recorded here, not the code as in onAdLoadFailed.
        String errorMsg = tpAdError.getErrorMsg();
        try {
            Bundle bundle = menu.createEventBundle();
            bundle.putInt("status", 0);
            bundle.putString("errorMsg", errorMsg);
            bundle.putString("time", System.currentTimeMillis() - menu.loadTime + "ms");
            if (menu.adBannerPojo != null) {
                FirebaseAnalytics firebaseAnalytics = menu.firebaseAnalytics;
                String eventName = "ads_show_failed_" + menu.adBannerPojo.getAdPlace();
                firebaseAnalytics.logEvent(eventName, bundle);
            } else {
                menu.firebaseAnalytics.logEvent("ads_show_failed", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed(TPAdInfo tpAdInfo) {
        this.menu.adLoaded = false;
        // With the config cleared, events from the reload fall into the unsuffixed branches until
        // something sets adBannerPojo again.
        this.menu.adBannerPojo = null;
        this.menu.loadBanner(null);
    }
}
