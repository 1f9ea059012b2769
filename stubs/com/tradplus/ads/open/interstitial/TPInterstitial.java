// Stand-in for the TradPlus ads SDK, which no package registry serves (see README).
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;

/**
 * Stand-in for the TradPlus ads SDK's interstitial: there is no ad network and nothing is put on
 * screen. A load reports a loaded ad; a show of a loaded ad reports its impression and then its
 * close. The callbacks are posted on the main looper.
 */
public class TPInterstitial {
    private static final String TAG = "TPInterstitial";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private volatile InterstitialAdListener adListener;
    private volatile LoadAdEveryLayerListener allAdLoadListener;
    private boolean loading;
    private boolean ready;
    private boolean destroyed;

    /**
     * With autoLoad the first load starts at once; a later loadAd() while it runs does nothing.
     */
    public TPInterstitial(Context context, String adUnitId, boolean autoLoad) {
        this.adUnitId = adUnitId;
        if (autoLoad) {
            loadAd();
        }
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        allAdLoadListener = listener;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void loadAd() {
        if (destroyed || loading || ready) {
            return;
        }
        loading = true;
        handler.post(this::finishLoad);
    }

    private void finishLoad() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            loading = false;
            ready = true;
        }
        TPAdInfo info = new TPAdInfo();
        LoadAdEveryLayerListener layerListener = allAdLoadListener;
        if (layerListener != null) {
            layerListener.oneLayerLoaded(info);
            layerListener.onAdAllLoaded(true);
        }
        InterstitialAdListener listener = adListener;
        if (listener != null) {
            listener.onAdLoaded(info);
        }
    }

    public void entryAdScenario(String sceneId) {
        Log.d(TAG, adUnitId + " entered scene " + sceneId);
    }

    /**
     * Each loaded ad is shown once; without a loaded ad nothing happens.
     */
    public void showAd(Activity activity, String sceneId) {
        synchronized (this) {
            if (destroyed || !ready) {
                return;
            }
            ready = false;
        }
        handler.post(() -> {
            InterstitialAdListener listener = adListener;
            if (listener != null) {
                TPAdInfo info = new TPAdInfo();
                listener.onAdImpression(info);
                listener.onAdClosed(info);
            }
        });
    }

    public synchronized void onDestory() {
        destroyed = true;
        loading = false;
        ready = false;
        adListener = null;
        allAdLoadListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
