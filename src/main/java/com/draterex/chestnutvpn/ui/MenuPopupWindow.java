/*
 * Builds a drop-down popup from the menu layout and attaches a click listener with its row index
 * to each of the eight rows. It also drives a banner ad inside the popup. Every load goes through
 * the main-thread handler: loadBanner either starts the ad load or, without a usable config, posts
 * a config request whose callback receives this popup. refresh retries the load whenever adLoaded
 * is false. createEventBundle and reportAdEvent build and send analytics records for the current
 * ad config.
 */
package com.draterex.chestnutvpn.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.pojo.Constant;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tradplus.ads.open.banner.TPBanner;

import app.ui.BannerAdCallback;
import app.ui.BannerConfigCallback;
import app.ui.MenuItemClickListener;
import app.util.NetInfo;
import app.util.RequestSigner;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The home screen's menu: rows for the other screens and a banner of the menu ad place below
 * them. The banner is loaded from the config given at construction, or fetched when there is
 * none, and shown once loaded.
 */
public class MenuPopupWindow extends PopupWindow {
    public final Context context;
    public final OkHttpClient httpClient;
    public final Handler handler;
    public final FirebaseAnalytics firebaseAnalytics;

    public final View bannerLayout;
    public final TPBanner banner;

    public BannerAdPojo adBannerPojo;
    public boolean adLoaded = false;
    public long loadTime = 0;
    public long showTime = 0;

    public MenuPopupWindow(Context context, BannerAdPojo bannerAd) {
        super(context);
        this.context = context;
        this.httpClient = RequestSigner.createHttpClient();
        this.handler = new Handler(Looper.getMainLooper());
        this.firebaseAnalytics = MyApplication.firebaseAnalytics;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The order matters: each id's position in this array, from 0 for close to 7 for rate, is
        // the index its MenuItemClickListener receives.
        int[] rows = {R.id.menu_close, R.id.menu_home, R.id.menu_apps, R.id.menu_privacy,
                R.id.menu_settings, R.id.menu_faq, R.id.menu_suggest, R.id.menu_rate};
        for (int i = 0; i < rows.length; i++) {
            view.findViewById(rows[i]).setOnClickListener(new MenuItemClickListener(this, i));
        }

        bannerLayout = view.findViewById(R.id.menu_banner_layout);
        banner = view.findViewById(R.id.menu_banner);
        // Automatic showing is switched off before any load, so the ad only appears when
        // showBanner calls showAd.
        banner.closeAutoShow();
        loadBanner(bannerAd);
    }

    public void showPopupWindow(View anchor) {
        if (!isShowing()) {
            // This guard prevents a second showAsDropDown call while the popup is already open.
            showAsDropDown(anchor);
        }
    }

    /**
     * Brings the contents up to date on a later open: a banner that is not loaded is loaded
     * again.
     */
    public void refresh() {
        if (!adLoaded) {
            // Reuses the last stored config. If none was ever stored, loadBanner falls back to
            // fetching it.
            loadBanner(adBannerPojo);
        }
    }

    /**
     * Loads the banner of the given config; without a config or ad id the config is fetched
     * first, and its callback calls back here. Runs on the main thread.
     */
    public void loadBanner(BannerAdPojo ad) {
        // Posting runs the work on a later turn of the main looper, even when the caller is
        // already on the main thread, so calls from other threads also end up there.
        handler.post(() -> {
            try {
                // On this path neither adBannerPojo nor loadTime changes; the config request goes
                // out instead.
                if (ad == null || ad.getAdId() == null) {
                    fetchBannerConfig();
                    return;
                }
                adBannerPojo = ad;
                loadTime = System.currentTimeMillis();
                // A new listener that receives this popup is attached on every load.
                banner.setAdListener(new BannerAdCallback(this));
                banner.loadAd(ad.getAdId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void showBanner() {
        try {
            bannerLayout.setVisibility(View.VISIBLE);
            // When a scene id is present, it is entered before showAd is called.
            if (adBannerPojo != null && adBannerPojo.getSceneId() != null) {
                banner.entryAdScenario(adBannerPojo.getSceneId());
            }
            banner.showAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fetchBannerConfig() {
        try {
            // The request body is the menu banner place encoded by RequestSigner.
            String encodedParams = RequestSigner.encryptWithPort(context, Constant.MENU_BANNER_AD);
            Request request = new Request.Builder()
                    .url(context.getString(R.string.site_api_default, "app/configs"))
                    .post(RequestBody.Companion.create(encodedParams, MyApplication.mediaType))
                    .build();
            // enqueue returns at once and the reply is handled on an OkHttp thread. A follow-up
            // loadBanner call from there still runs its work on the main thread through the post.
            httpClient.newCall(request).enqueue(new BannerConfigCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a banner config the bundle holds only the IP and region.
     */
    public final Bundle createEventBundle() {
        Bundle bundle = new Bundle();
        // The IP and region keys are always present, with or without a config.
        bundle.putString("uIP", NetInfo.getLocalIp(context));
        bundle.putString("region", NetInfo.getUserCountry());
        if (adBannerPojo == null) {
            return bundle;
        }
        bundle.putString("id", adBannerPojo.getAdId());
        bundle.putString("platForm", adBannerPojo.getPlatForm());
        bundle.putInt("adType", adBannerPojo.getAdType());
        bundle.putInt("placeId", adBannerPojo.getAdPlace());
        return bundle;
    }

    public final void reportAdEvent(BannerAdPojo ad, String event) {
        try {
            // Any exception, including one from a null ad, is caught and printed, so reporting
            // never stops the caller.
            MyApplication.reporter.reportAdEvent(ad.getPlatForm(), ad.getAdPlace(), event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
