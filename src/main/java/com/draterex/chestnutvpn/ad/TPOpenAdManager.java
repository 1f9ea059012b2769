/*
 * Keeps one interstitial ad and shows it each time the app as a whole returns to the foreground.
 * The constructor registers the manager for per-activity callbacks, which track the activity to
 * show on, and for process lifecycle callbacks, whose onStart shows a ready ad or starts a load. A
 * load with no ad config first posts the encoded placement to the server, decrypts and parses the
 * reply, then loads the returned ad. Closing an ad destroys it and loads the next one. The
 * loadState field blocks overlapping loads, and each step is logged to Firebase Analytics and the
 * app reporter with a time measured from loadTimestamp or showTimestamp.
 */
package com.draterex.chestnutvpn.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;

import app.analytics.DefaultCallback;
import app.util.AppPrefs;
import app.util.NetInfo;
import app.util.RequestSigner;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.Constant;
import com.draterex.chestnutvpn.pojo.InterPageConfigData;
import com.draterex.chestnutvpn.pojo.InterstitialAdPojo;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TPOpenAdManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    public final Context context;
    public final OkHttpClient httpClient;
    /**
     * Set when an activity starts or resumes and cleared when any activity is destroyed, even one
     * that is not current, so onStart may pass null to showAd.
     */
    public Activity currentActivity;
    /**
     * Reused across loads until onAdClosed destroys it and sets it to null; a later config with a
     * different ad id keeps using the instance built with the first id until then.
     */
    public TPInterstitial interstitialAd;
    /**
     * Set when an SDK load starts and read by onStart for the scene id and by every report for the
     * placement fields; cleared only when the ad closes.
     */
    public InterstitialAdPojo currentAd;

    // 埋点用的时间戳
    public long showTimestamp = 0;
    /**
     * Start of the current SDK load; used for load duration and for the impression delay.
     */
    public long loadTimestamp = 0;

    // 加载状态：0 = 没加载，1 = 加载中，2 = 加载成功
    public int loadState = 0;

    /**
     * The application context lets the manager outlive activities, and the process observer makes
     * onStart fire once per trip of the whole app to the foreground, not once per activity.
     */
    public TPOpenAdManager(MyApplication app) {
        this.context = app.getApplicationContext();
        this.httpClient = RequestSigner.createHttpClient();
        app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * 拉取广告配置，成功后走 loadAd
     */
    public final void fetchAdConfig() {
        try {
            String encodedParams = RequestSigner.encryptWithPort(context, Constant.OPEN_AD_PLACE);
            RequestBody requestBody = RequestBody.Companion.create(encodedParams, MyApplication.mediaType);

            // The URL comes from the app_path string resource with "app/configs" filled in.
            Request configRequest = new Request.Builder()
                    .url(context.getString(R.string.app_path, "app/configs"))
                    .post(requestBody)
                    .build();

            httpClient.newCall(configRequest).enqueue(new DefaultCallback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Reset so the next onStart can retry the fetch.
                    loadState = 0;
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Reset before parsing, because loadAd below returns early unless loadState is
                    // 0.
                    loadState = 0;

                    if (response.code() == 200 && response.body() != null) {
                        String strBody = response.body().string();
                        try {
                            // The body arrives as a quoted string, so every double quote is
                            // stripped before the native decrypt.
                            String decodeStr = JniManager.decrypt(strBody.replaceAll("\"", ""));
                            InterPageConfigData pojo = JSON.parseObject(decodeStr, InterPageConfigData.class);
                            if (pojo.code == 200 && pojo.data != null && pojo.data.getAds() != null && pojo.data.getAds().getAdId() != null) {
                                InterstitialAdPojo ads = pojo.data.getAds();
                                String adId = ads.getAdId();

                                // An id such as "s1+u2" is split into scene id "s1" and ad unit id
                                // "u2"; any parts after a second plus are ignored.
                                if (adId.contains("+")) {
                                    String[] adArr = adId.split("\\+");
                                    ads.setSceneId(adArr[0]);
                                    ads.setAdId(adArr[1]);
                                }

                                loadAd(ads);
                                // Status "0" marks a received config; "1" is sent on load success,
                                // "2" on impression and "3" on click.
                                reportAdStatus(ads, "0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only this branch closes the response; the success path reads the body
                        // through string().
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载广告，参数为 null 时先从服务器拉取配置
     */
    public void loadAd(@Nullable InterstitialAdPojo ads) {
        try {
            // 已经加载好了，就不重复加载
            if (interstitialAd != null && interstitialAd.isReady()) {
                return;
            }

            // 正在加载或已加载完成，不重复加载
            // 0 = 未加载，1 = 加载中，2 = 加载完成
            if (loadState != 0) {
                return;
            }

            // 标记开始加载
            loadState = 1;

            // With no usable config the load goes on asynchronously: fetchAdConfig resets
            // loadState to 0 and calls loadAd again with the parsed ad.
            if (ads == null || ads.getAdId() == null) {
                fetchAdConfig();
                return;
            }

            loadTimestamp = System.currentTimeMillis();
            currentAd = ads;

            if (interstitialAd == null) {
                interstitialAd = new TPInterstitial(context, ads.getAdId(), true);
            }

            // A new listener is attached on every load and replaces the previous one on the reused
            // instance.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClicked(TPAdInfo info) {
                    reportEvent("ads_click", "3");
                }

                @Override
                public void onAdClosed(TPAdInfo info) {
                    loadState = 0;
                    if (interstitialAd != null) {
                        // Dropping the instance makes the next load build a new TPInterstitial
                        // with the id from the fresh config.
                        interstitialAd.onDestory();
                        interstitialAd = null;
                    }
                    currentAd = null;
                    // 关闭后重新加载
                    loadAd(null);
                }

                @Override
                public void onAdFailed(TPAdError error) {
                    loadState = 0;
                    // The message is joined with the code and a "--" suffix, e.g. message
                    // "timeout" and code 3 give "timeout3--".
                    reportLoadResult(TPOpenAdManager.this, false, error.getErrorMsg() + error.getErrorCode() + "--");
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    // 记录广告展示时间
                    AppPrefs.saveExitAdTime(System.currentTimeMillis());
                    // The reported time is impression minus load start, so it includes the time
                    // the ad waited ready until the app came back.
                    showTimestamp = System.currentTimeMillis();
                    reportEvent("ads_show_success", "2", null, showTimestamp - loadTimestamp);
                }

                @Override
                public void onAdLoaded(TPAdInfo info) {
                    // 标记加载成功
                    loadState = 2;
                    reportLoadResult(TPOpenAdManager.this, true, null);
                }

                @Override
                public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    loadState = 0;
                    // Uses the overload with a null state, so nothing goes to the reporter; the
                    // time is measured from the last impression.
                    reportEvent("ads_show_failed", null, tpAdError.getErrorMsg() + "-" + tpAdError.getErrorCode());
                }
            });

            interstitialAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
            // Reset so a later onStart can start a new load after the error.
            loadState = 0;
        }
    }

    /**
     * 统一上报加载结果
     */
    public static void reportLoadResult(TPOpenAdManager manager, boolean success, @Nullable String errorMsg) {
        try {
            Bundle bundle = manager.buildEventBundle();
            // Time since loadAd recorded loadTimestamp for this load.
            long time = System.currentTimeMillis() - manager.loadTimestamp;
            bundle.putString("time", time + "ms");

            if (success) {
                if (manager.currentAd != null) {
                    MyApplication.firebaseAnalytics.logEvent("ads_load_success_" + manager.currentAd.getAdPlace(), bundle);
                    manager.reportAdStatus(manager.currentAd, "1");
                } else {
                    MyApplication.firebaseAnalytics.logEvent("ads_load_success", bundle);
                }
            } else {
                if (errorMsg != null) {
                    bundle.putString("errorMsg", errorMsg);
                }
                if (manager.currentAd != null) {
                    MyApplication.firebaseAnalytics.logEvent("ads_load_failed_" + manager.currentAd.getAdPlace(), bundle);
                } else {
                    MyApplication.firebaseAnalytics.logEvent("ads_load_failed", bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告状态
     */
    public final void reportAdStatus(@NonNull InterstitialAdPojo ads, String state) {
        try {
            MyApplication.reporter.reportAdEvent(ads.getPlatForm(), ads.getAdPlace(), state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生命周期回调：广告已就绪则展示，否则加载
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            // currentAd is set in the same loadAd call that creates interstitialAd and is cleared
            // with it on close, so it is non-null here.
            String sceneId = currentAd.getSceneId();
            if (sceneId != null) {
                // The scene is entered before the ad is shown with the same scene id.
                interstitialAd.entryAdScenario(sceneId);
                interstitialAd.showAd(currentActivity, sceneId);
            } else {
                interstitialAd.showAd(currentActivity, null);
            }
        } else {
            // Starts a load that can only be shown on a later onStart.
            loadAd(null);
        }
    }

    /**
     * 统一上报事件
     */
    private void reportEvent(String event, String adState) {
        reportEvent(event, adState, null);
    }

    private void reportEvent(String event, String adState, @Nullable String errorMsg) {
        // Defaults the time to the delay since the last impression; before any impression
        // showTimestamp is 0.
        reportEvent(event, adState, errorMsg, System.currentTimeMillis() - showTimestamp);
    }

    /**
     * When currentAd is set, the event name gets "_" plus the placement and a non-null adState is
     * also sent to the reporter; otherwise only the bare event name is logged.
     */
    private void reportEvent(String event, String adState, @Nullable String errorMsg, long elapsed) {
        try {
            Bundle bundle = buildEventBundle();
            bundle.putString("time", elapsed + "ms");
            if (errorMsg != null) {
                bundle.putString("errorMsg", errorMsg);
            }

            if (currentAd != null) {
                MyApplication.firebaseAnalytics.logEvent(event + "_" + currentAd.getAdPlace(), bundle);
                if (adState != null) {
                    reportAdStatus(currentAd, adState);
                }
            } else {
                MyApplication.firebaseAnalytics.logEvent(event, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建通用的埋点参数
     */
    public final Bundle buildEventBundle() {
        // IP and region are always added; ad fields only while currentAd is set, so events logged
        // after a close carry only these two.
        Bundle bundle = new Bundle();
        bundle.putString("uIP", NetInfo.getLocalIp(context));
        bundle.putString("region", NetInfo.getUserCountry());

        if (currentAd != null) {
            bundle.putString("id", currentAd.getAdId());
            bundle.putString("platForm", currentAd.getPlatForm());
            bundle.putInt("adType", currentAd.getAdType());
            bundle.putInt("placeId", currentAd.getAdPlace());
        }

        return bundle;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity is destroyed, not only the one held.
        currentActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Both resume and start record the activity, so the last one brought forward is where the
        // ad will show.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // The remaining lifecycle callbacks forward to the DefaultLifecycleObserver defaults.
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    /**
     * The remaining activity callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
