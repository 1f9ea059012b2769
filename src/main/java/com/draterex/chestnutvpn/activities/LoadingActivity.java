package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;

import app.ui.AnimatedDialogs;

/**
 * Loading screen opened from the home screen: the animated loading dialog stays up for the
 * loading time from the ad config, then the screen closes and the home screen is shown again.
 */
public class LoadingActivity extends Activity {

    public Dialog dialog;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // The handler runs on the main looper, so the delayed close dismisses the dialog and
        // finishes the screen on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        dialog = AnimatedDialogs.showAnimatedDialog(this);
        // postDelayed takes milliseconds, so MyApplication.loadingTime is how many ms the dialog
        // stays up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatedDialogs.dismissAnimatedDialog(dialog);
                finish();
            }
        }, MyApplication.loadingTime);
    }

    @Override
    protected void onDestroy() {
        // Leaving early (e.g. with back) still stops the dialog's refresh timer.
        handler.removeCallbacksAndMessages(null);
        AnimatedDialogs.dismissAnimatedDialog(dialog);
        super.onDestroy();
    }
}
