/*
 * Shows a full-screen loading dialog that the user cannot close, and drives a timer that, while
 * the dialog is up, posts a DialogUpdateTask to the main thread every 300 ms. The static
 * refreshTimer ties the two methods together. showAnimatedDialog cancels any earlier timer before
 * starting its own, so at most one timer runs. dismissAnimatedDialog closes the given dialog and
 * also stops and clears that timer.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterex.chestnutvpn.R;


import java.util.Timer;
import java.util.TimerTask;

public class AnimatedDialogs {
    /**
     * Holds the one running refresh timer. It is null before the first show and after each
     * dismiss.
     */
    public static Timer refreshTimer;

    public static void dismissAnimatedDialog(Dialog dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog showAnimatedDialog(Context context) {
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView textView = view.findViewById(R.id.loading_text);
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            refreshTimer = new Timer();
            // A one-element array lets the anonymous task share a mutable counter, because
            // captured locals must be effectively final. Every posted update gets the same array.
            int[] counter = {0};
            TimerTask timerTask = new TimerTask() {
                public static final int INDEX = 0;

                @Override
                public void run() {
                    // Timer runs its tasks on a background thread, so each update is posted to the
                    // main looper, where views may be changed.
                    mainHandler.post(new DialogUpdateTask(counter, textView));
                }
            };
            // The first update comes after 50 ms, then one every 300 ms until the timer is
            // cancelled.
            refreshTimer.schedule(timerTask, 50, 300);
            Dialog dialog = new Dialog(context, R.style.FullDialogStyle);
            // Back press and outside touch cannot close it. Closing it through
            // dismissAnimatedDialog is what also stops the timer.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view.findViewById(R.id.loading_root), new LinearLayout.LayoutParams(-1, -1));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = -1;
            layoutParams.height = -1;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.LoadingDialogAnimation);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }
}
