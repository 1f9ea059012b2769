// Stand-in for the TradPlus ads SDK, which no package registry serves (see README).
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the TradPlus ads SDK's banner view: there is no ad network and the view stays
 * empty. A load reports a loaded ad and, unless closeAutoShow() was called, shows it at once;
 * showing reports the impression. The callbacks are posted on the main looper.
 */
public class TPBanner extends FrameLayout {
    private static final String TAG = "TPBanner";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener adListener;
    private String adUnitId;
    private boolean autoShow = true;
    private boolean ready;

    public TPBanner(Context context) {
        super(context);
    }

    public TPBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(BannerAdListener listener) {
        handler.post(() -> adListener = listener);
    }

    public void closeAutoShow() {
        handler.post(() -> autoShow = false);
    }

    public void loadAd(String adUnitId) {
        handler.post(() -> {
            this.adUnitId = adUnitId;
            ready = true;
            if (adListener != null) {
                adListener.onAdLoaded(new TPAdInfo());
            }
            if (autoShow) {
                showAd();
            }
        });
    }

    /**
     * Each loaded ad is shown once; without a loaded ad nothing happens.
     */
    public void showAd() {
        handler.post(() -> {
            if (!ready) {
                return;
            }
            ready = false;
            if (adListener != null) {
                adListener.onAdImpression(new TPAdInfo());
            }
        });
    }

    public void entryAdScenario(String sceneId) {
        Log.d(TAG, adUnitId + " entered scene " + sceneId);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            adListener = null;
            ready = false;
        });
    }
}
