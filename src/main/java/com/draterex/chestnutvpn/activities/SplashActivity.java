package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.pojo.InterstitialAdPojo;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import app.events.AdConfigCallback;
import app.events.CountdownStarter;
import app.events.FileDownloadCallback;
import app.events.InterstitialAdCallback;
import app.events.SplashCountdownTimer;
import app.events.SplashDialogClickListener;
import app.events.SplashTask;
import app.events.UpdateConfigCallback;
import app.ui.ConfirmDialogs;
import app.util.AppUtil;
import app.util.NetInfo;
import app.util.RequestSigner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Launcher screen. It loads the server config and the ad config, shows the splash ad when the
 * config has one, and then opens the home screen.
 */
public class SplashActivity extends Activity {

    public Context context;
    public Activity activity;
    public Handler handler;
    public OkHttpClient httpClient;

    // No network: one button, closes the app
    public Dialog noticeDialog;
    // Config load failed: retry or exit
    public Dialog choiceDialog;
    // Config without servers: exit only
    public Dialog exitDialog;

    /**
     * Splash ad state read by the countdown: 0 = waiting, 2 = loaded and shown, 3 = failed for
     * good.
     */
    public int loadState = 0;
    public SplashCountdownTimer countDownTimer;

    // Ad config: 0 = not known yet, 2 = a splash ad is configured, 3 = none
    public int adConfigState = 0;
    public boolean adConfigReceived = false;

    // Home needs the saved servers: until they are, the splash ad's end or the countdown only
    // marks home as pending, and onConfigReady opens it.
    public boolean configReady = false;
    public boolean homePending = false;

    public TPInterstitial interstitial;
    public InterstitialAdPojo currentAdPojo;
    public int adRetryCount = 0;
    public long adLoadStartTime = 0;
    public long adShowTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        activity = this;
        httpClient = RequestSigner.createHttpClient();
        // The handler runs on the main looper, so message 2 can be sent from any thread and its
        // dialog still shows on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2: {
                        // The config could not be loaded: the countdown must not move on, the
                        // user picks retry or exit.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // A failure that arrives after the screen has closed must not show a
                        // dialog on its gone window.
                        if (!isFinishing() && !isDestroyed()) {
                            choiceDialog = ConfirmDialogs.showTwoButtonDialog(context, getString(R.string.splash_load_failed),
                                    getString(R.string.splash_retry), getString(R.string.splash_exit),
                                    new SplashDialogClickListener(SplashActivity.this, 1), new SplashDialogClickListener(SplashActivity.this, 2));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // The list of apps that use the network is gathered off the main thread.
        new Thread(new SplashTask(this, 0)).start();
        retryStartup();
    }

    /**
     * Starts (or starts again) the startup: without a network only the notice is shown, otherwise
     * the server config and the ad config are requested side by side.
     */
    public void retryStartup() {
        // A retry starts the ad state over, while configReady and homePending are kept.
        loadState = 0;
        adConfigState = 0;
        adConfigReceived = false;
        if (!AppUtil.isNetworkAvailable(context)) {
            noticeDialog = ConfirmDialogs.showConfirmDialog(context, getString(R.string.splash_no_network),
                    getString(R.string.splash_ok), new SplashDialogClickListener(this, 0));
            return;
        }
        // Each request has its own try, so a failure building one does not stop the other.
        try {
            Request configRequest = new Request.Builder()
                    .url(getString(R.string.site_api_default, "app/init"))
                    .post(RequestBody.Companion.create(RequestSigner.encryptDeviceInfo(context), MyApplication.mediaType))
                    .build();
            httpClient.newCall(configRequest).enqueue(new UpdateConfigCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            // A config request that cannot be built shows the retry/exit choice, just like a
            // failed load.
            handler.sendEmptyMessage(2);
        }
        try {
            Request adRequest = new Request.Builder()
                    .url(getString(R.string.site_api_default, "app/adlist"))
                    .post(RequestBody.Companion.create(RequestSigner.encryptDeviceInfo(context), MyApplication.mediaType))
                    .build();
            httpClient.newCall(adRequest).enqueue(new AdConfigCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            // No ad config means no splash ad, so onConfigReady opens home at once.
            adConfigState = 3;
        }
    }

    /**
     * Called once the servers are saved. It continues on the main thread: without a splash ad, after
     * its final failure or once home is pending, the home screen opens at once; otherwise the
     * countdown and the ad decide, and a default countdown is started if the ad config has not
     * started one.
     */
    public void onConfigReady() {
        // When called off the main thread, the work is posted as SplashTask 4 and this call
        // returns. The rest runs only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new SplashTask(this, 4));
            return;
        }
        configReady = true;
        // Home opens at once when no splash ad is configured, when the ad failed for good, or when
        // the ad or countdown already asked for it.
        if (adConfigState == 3 || loadState == 3 || homePending) {
            openNextScreen(this);
        } else if (countDownTimer == null) {
            // A 10000 ms (10 s) countdown starts only if none was created.
            handler.post(new CountdownStarter(this, 10000L));
        }
    }

    /**
     * Requests one certificate the config names; FileDownloadCallback stores it.
     */
    public static void downloadCertificate(SplashActivity activity, OkHttpClient client, String fileName) {
        try {
            Request request = new Request.Builder()
                    .url(activity.context.getString(R.string.site_api_default, "app/certificate"))
                    .post(RequestBody.Companion.create(RequestSigner.encryptWithExtra(activity.context, fileName), MyApplication.mediaType))
                    .build();
            client.newCall(request).enqueue(new FileDownloadCallback(activity, fileName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the splash interstitial. A new config entry brings its own retry count; a reload of
     * the same entry after a failure keeps counting down.
     */
    public static void loadSplashAd(SplashActivity activity, InterstitialAdPojo adPojo) {
        try {
            // The check is by reference, so another entry object, even one with the same fields,
            // resets the retry count.
            if (activity.currentAdPojo != adPojo) {
                activity.adRetryCount = adPojo.getRetryTime();
            }
            activity.currentAdPojo = adPojo;
            activity.adLoadStartTime = System.currentTimeMillis();
            // The interstitial is built once with the first entry's ad id. Later entries reuse it
            // and only get a new listener.
            if (activity.interstitial == null) {
                activity.interstitial = new TPInterstitial(activity.context, adPojo.getAdId(), true);
            }
            activity.interstitial.setAdListener(new InterstitialAdCallback(activity, adPojo));
            activity.interstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            // A load that throws counts as failed for good, so onConfigReady opens home at once.
            activity.loadState = 3;
        }
    }

    /**
     * The splash ad is over (closed or failed while showing): go on to the home screen.
     */
    public static void onAdFinished(SplashActivity activity) {
        openNextScreen(activity);
    }

    /**
     * Opens the home screen once and closes the splash; before the servers are saved it waits
     * for them.
     */
    public static void openNextScreen(SplashActivity activity) {
        // Once finish has been called this returns, so a second caller (ad end and countdown)
        // opens no second home screen.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!activity.configReady) {
            activity.homePending = true;
            return;
        }
        if (activity.countDownTimer != null) {
            activity.countDownTimer.cancel();
        }
        try {
            activity.startActivity(new Intent(activity.context, HomeActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The splash closes even when starting home threw.
        activity.finish();
    }

    /**
     * Ad fields are added only once an ad entry has been loaded. "uIP" and "region" are always
     * put.
     */
    public final Bundle createEventBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("uIP", NetInfo.getLocalIp(context));
        bundle.putString("region", NetInfo.getUserCountry());
        if (currentAdPojo != null) {
            bundle.putString("id", currentAdPojo.getAdId());
            bundle.putString("platForm", currentAdPojo.getPlatForm());
            bundle.putInt("adType", currentAdPojo.getAdType());
            bundle.putInt("placeId", currentAdPojo.getAdPlace());
        }
        return bundle;
    }

    /**
     * A failed report is printed and dropped, so it never breaks the ad flow.
     */
    public final void reportAdEvent(InterstitialAdPojo ad, String state) {
        try {
            MyApplication.reporter.reportAdEvent(ad.getPlatForm(), ad.getAdPlace(), state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Pending messages and posted tasks are dropped, so none of them runs after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
