/*
 * Runs one interstitial ad slot. fetchAdConfig posts a signed request for placeId, then decrypts
 * and parses the reply, and passes the ad description to loadAd. loadAd builds or reuses the
 * TPInterstitial and attaches listeners that log load, impression, failure and click timings to
 * analytics and to the reporter. A close or a video error destroys the interstitial, and a close
 * calls loadAd(null), which fetches the config again to preload the next ad. showAd and
 * showAdOrFallback display a ready ad or start a reload. Listener callbacks read and change the
 * shared fields currentAd, interstitial, the two timestamps and homeActivity.
 */
package ads;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.Constant;
import com.draterex.chestnutvpn.pojo.InterPageConfigData;
import com.draterex.chestnutvpn.pojo.InterstitialAdPojo;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import app.analytics.DefaultCallback;

import java.io.IOException;

import app.util.RequestSigner;
import app.util.AppPrefs;
import app.util.NetInfo;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExitAdCallback {
    /**
     * The ad being loaded or shown: loadAd sets it and onAdClosed clears it. While it is null,
     * buildEventBundle adds only the network fields.
     */
    public InterstitialAdPojo currentAd;
    public final int placeId;

    /**
     * Created lazily in loadAd and set to null after a close or a video error, so the next load
     * builds a fresh instance.
     */
    public TPInterstitial interstitial;  // TradPlus广告对象

    /**
     * Stays 0 until the first impression; click and video-error timings are measured from it.
     */
    public long impressionTime = 0; // 展示时间
    public long loadStartTime = 0;      // 加载开始时间

    public HomeActivity homeActivity;
    public final OkHttpClient httpClient;
    public final Context context;

    /**
     * Each instance has its own HTTP client, and placeId is the value encoded into every config
     * request.
     */
    public ExitAdCallback(Context context, int placeId) {
        this.context = context;
        httpClient = RequestSigner.createHttpClient();
        this.placeId = placeId;
    }

    // 检查插页广告是否就绪
    public boolean isInterstitialReady() {
        // Both checks are needed: the object can exist while the SDK has no ad ready yet.
        return interstitial != null && interstitial.isReady();
    }

    /**
     * The bundle always carries uIP and region, and gets id, platform, type and place only when
     * currentAd is set, so events logged after a close still hold the network fields.
     */
    public final Bundle buildEventBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("uIP", NetInfo.getLocalIp(context));
        bundle.putString("region", NetInfo.getUserCountry());
        if (currentAd == null) {
            return bundle;
        }
        bundle.putString("id", currentAd.getAdId());
        bundle.putString("platForm", currentAd.getPlatForm());
        bundle.putInt("adType", currentAd.getAdType());
        bundle.putInt("placeId", currentAd.getAdPlace());
        return bundle;
    }

    /**
     * Asynchronous: the result arrives on the OkHttp callback, and any failure is only printed,
     * with no retry.
     */
    public final void fetchAdConfig() {
        try {
            String encodedParams = RequestSigner.encryptWithPort(context, placeId);

            // The API path "app/configs" is formatted into the site URL resource.
            String url = context.getString(R.string.site_api_default, "app/configs");
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.Companion.create(encodedParams, MyApplication.mediaType))
                    .build();
            httpClient.newCall(request).enqueue(new DefaultCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-200 status or a missing body closes the response and loads nothing.
                    if (response.code() == 200 && response.body() != null) {
                        // 解密响应数据

                        String encryptedData = response.body().string();
                        try {
                                // Every double quote is removed from the body before it is
                                // decrypted.
                                String configData = JniManager.decrypt(encryptedData.replaceAll("\"", ""));
                            InterPageConfigData result = JSON.parseObject(configData, InterPageConfigData.class);
                            // Unless the parsed code is 200 and an ad id is present, nothing is
                            // loaded and no event is reported.
                            if (result.code == 200 && result.data != null && result.data.getAds() != null && result.data.getAds().getAdId() != null) {
                                InterstitialAdPojo ad = result.data.getAds();
                                String adId = ad.getAdId();
                                // An id of the form "S+U" is split into scene id "S" and ad id
                                // "U"; parts after a second '+' are ignored.
                                if (adId.contains("+")) {
                                    String[] adIds = adId.split("\\+");
                                    ad.setSceneId(adIds[0]);
                                    ad.setAdId(adIds[1]);
                                }
                                // loadAd records the new ad before event "0" (config received) is
                                // reported for it.
                                loadAd(ad);
                                reportAdEvent(ad, "0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while an ad is ready. A null ad or ad id starts fetchAdConfig, whose callback
     * calls back in here with a parsed ad.
     */
    public void loadAd(InterstitialAdPojo ad) {
        try {
            if (isInterstitialReady()) {
                return;
            }
            if (ad == null || ad.getAdId() == null) {
                fetchAdConfig();
                return;
            }
            // Start point for the load-duration and impression-delay timings.
            loadStartTime = System.currentTimeMillis();
            currentAd = ad;
            // An existing interstitial is reused, so its ad unit id stays the one it was created
            // with until it is destroyed.
            if (interstitial == null) {
                interstitial = new TPInterstitial(context, ad.getAdId(), true);
            }
            // Every per-layer and bidding callback is left empty; only the main listener below
            // acts.
            LoadAdEveryLayerListener loadAdEveryLayerListener = new LoadAdEveryLayerListener() {
                @Override
                public void oneLayerLoaded(TPAdInfo tpAdInfo) {
                }

                @Override
                public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                }

                @Override
                public void onBiddingStart(TPAdInfo tpAdInfo) {
                }

                @Override
                public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                }

                @Override
                public void onLoadAdStart(TPAdInfo tpAdInfo) {
                }

                @Override
                public void onAdAllLoaded(boolean b) {
                }
            };
            // Both listeners are set again on each call, replacing any earlier ones.
            interstitial.setAllAdLoadListener(loadAdEveryLayerListener);
            // The callbacks test the captured ad for placement checks but log through the
            // currentAd field.
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo info) {
                    try {
                        Bundle bundle = buildEventBundle();
                        // For example, a loadStartTime of 1000 and a now of 1350 give "350ms".
                        long duration = System.currentTimeMillis() - loadStartTime;
                        bundle.putString("time", duration + "ms");
                        try {
                            // If currentAd is null this throws, and the catch logs the event under
                            // the name without the placement suffix.
                            MyApplication.firebaseAnalytics.logEvent("ads_load_success_" + currentAd.getAdPlace(), bundle);
                            reportAdEvent(currentAd, "1");
                        } catch (Exception e) {
                            MyApplication.firebaseAnalytics.logEvent("ads_load_success", bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 广告加载成功

                }

                @Override
                public void onAdImpression(TPAdInfo info) {

                    // 检查并保存退出广告时间
                    if (ad.getAdPlace() == Constant.EXIT_AD) {
                        AppPrefs.saveExitAdTime(System.currentTimeMillis());
                    }

                    impressionTime = System.currentTimeMillis();
                    try {
                        impressionTime = System.currentTimeMillis();
                        Bundle bundle = buildEventBundle();
                        // Records the delay from load start to impression.
                        bundle.putString("time", (impressionTime - loadStartTime) + "ms");
                        if (currentAd != null) {
                            MyApplication.firebaseAnalytics.logEvent("ads_show_success_" + currentAd.getAdPlace(), bundle);
                            reportAdEvent(currentAd, "2");
                        } else {
                            MyApplication.firebaseAnalytics.logEvent("ads_show_success", bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailed(TPAdError error) {
                    String errorMsg = error.getErrorMsg();
                    try {
                        Bundle bundle = buildEventBundle();
                        bundle.putString("time", (System.currentTimeMillis() - loadStartTime) + "ms");
                        // A null message is left out of the bundle.
                        if (errorMsg != null) {
                            bundle.putString("errorMsg", errorMsg);
                        }
                        if (currentAd != null) {
                            MyApplication.firebaseAnalytics.logEvent("ads_load_failed_" + currentAd.getAdPlace(), bundle);
                            reportAdEvent(currentAd, "1");
                        } else {
                            MyApplication.firebaseAnalytics.logEvent("ads_load_failed", bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdVideoError(TPAdInfo info, TPAdError error) {

                    // The broken instance is destroyed and dropped so a later loadAd creates a new
                    // one.
                    if (interstitial != null) {
                        interstitial.onDestory();
                        interstitial = null;
                    }
                    // For the connect placement, the home screen is told the ad closed so its flow
                    // continues.
                    if (ad.getAdPlace() == Constant.CONNECT_AD) {
                        if (homeActivity != null) {
                            homeActivity.onInterstitialClosed(true);
                        }
                    }

                    String errorMsg = error.getErrorMsg() + "-" + error.getErrorCode();
                    try {
                        Bundle bundle = buildEventBundle();
                        // This time is measured from the impression, not from load start.
                        bundle.putString("time", (System.currentTimeMillis() - impressionTime) + "ms");
                        if (errorMsg != null) {
                            bundle.putString("errorMsg", errorMsg);
                        }
                        if (currentAd != null) {
                            MyApplication.firebaseAnalytics.logEvent("ads_show_failed_" + currentAd.getAdPlace(), bundle);
                        } else {
                            MyApplication.firebaseAnalytics.logEvent("ads_show_failed", bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(TPAdInfo info) {
                    try {
                        Bundle bundle = buildEventBundle();
                        bundle.putString("time", (System.currentTimeMillis() - impressionTime) + "ms");
                        MyApplication.firebaseAnalytics.logEvent("ads_click", bundle);
                        // Event "3" marks a click.
                        reportAdEvent(currentAd, "3");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed(TPAdInfo info) {
                    // The connect placement resumes the home screen's flow the same way a video
                    // error does.
                    if (ad.getAdPlace() == Constant.CONNECT_AD) {
                        if (homeActivity != null) {
                            homeActivity.onInterstitialClosed(true);
                        }
                    }
                    // 广告关闭
                    if (interstitial != null) {
                        interstitial.onDestory();
                        interstitial = null;
                    }
                    currentAd = null;
                    loadAd(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The codes passed here are "0" config received, "1" load result, "2" shown and "3" clicked. A
     * null ad raises an exception that is only printed.
     */
    public final void reportAdEvent(InterstitialAdPojo ad, String event) {
        try {
            MyApplication.reporter.reportAdEvent(ad.getPlatForm(), ad.getAdPlace(), event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the activity for close callbacks. With a scene id, the scenario is entered before the
     * ad is shown with that id. If no ad is ready, a reload starts and the caller gets no close
     * callback.
     */
    public void showAd(HomeActivity activity) {
        this.homeActivity = activity;
        if (isInterstitialReady()) {
            if (currentAd.getSceneId() != null) {
                interstitial.entryAdScenario(currentAd.getSceneId());
                interstitial.showAd(activity, currentAd.getSceneId());
            } else
                interstitial.showAd(activity, null);
        } else {
            loadAd(null);
        }
    }

    /**
     * Same as showAd, except that when no ad is ready it reports a close to the activity at once,
     * so the caller is not left waiting.
     */
    public void showAdOrFallback(HomeActivity activity) {
        this.homeActivity = activity;
        if (isInterstitialReady()) {
            if (currentAd.getSceneId() != null) {
                interstitial.entryAdScenario(currentAd.getSceneId());
                interstitial.showAd(activity, currentAd.getSceneId());
            } else
                interstitial.showAd(activity, null);
        } else {
            loadAd(null);
            activity.onInterstitialClosed(true);
        }
    }
}
