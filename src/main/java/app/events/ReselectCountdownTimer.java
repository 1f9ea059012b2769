/*
 * Times the one-minute reselect lockout on the app-selection screen. Ticks do nothing, and when
 * time runs out it sends message 1 to the activity's handler.
 */
package app.events;

import android.os.CountDownTimer;

import com.draterex.chestnutvpn.activities.AppsActivity;

public class ReselectCountdownTimer extends CountDownTimer {
    public final AppsActivity activity;

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
    }

    public ReselectCountdownTimer(AppsActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        this.activity.handler.sendEmptyMessage(1);
    }
}
