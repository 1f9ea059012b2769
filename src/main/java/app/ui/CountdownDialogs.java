/*
 * Pairs a cancelable dialog with the static countDownTimer. showCountdownDialog shows the dialog
 * first and then starts the timer, which rewrites the dialog's text on each tick.
 * dismissCountdownDialog closes the dialog if it is showing and cancels whatever timer the field
 * holds.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterex.chestnutvpn.R;

/**
 * Dialog showing a per-second countdown. The timer is static, so a new dialog replaces the
 * reference to the old one; a finishing timer cancels only itself.
 */
public class CountdownDialogs {
    /**
     * Never reset to null, so it keeps the last timer even after that timer finishes or is
     * cancelled.
     */
    public static CountDownTimer countDownTimer;

    public static void dismissCountdownDialog(Dialog dialog) {
        try {
            // The isShowing check skips dialogs that are already closed; the timer is cancelled
            // either way.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    public static Dialog showCountdownDialog(Context context, long durationInSeconds) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_countdown, null);
        TextView textView = view.findViewById(R.id.countdown_text);
        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // Back press or outside touch closes only the dialog. The timer stops only through
        // dismissCountdownDialog or by running out.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view.findViewById(R.id.countdown_root), new LinearLayout.LayoutParams(-1, -1));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        dialog.show();
        // Held in an array so the tick callback can decrement a captured value.
        long[] remainingSeconds = {durationInSeconds};
        // The total length is seconds times 1000 ms, ticking every 1000 ms. The counter drops
        // before it is displayed, so with 5 seconds the first tick shows "4s".
        countDownTimer = new CountDownTimer(durationInSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds[0] -= 1;
                textView.setText("Next Refresh time: " + remainingSeconds[0] + "s");
            }

            @Override
            public void onFinish() {
                try {
                    cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        countDownTimer.start();
        return dialog;
    }
}
