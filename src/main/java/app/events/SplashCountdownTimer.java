/*
 * Runs the splash countdown and moves on from the splash screen according to loadState. A
 * loadState of 3 on any tick leaves at once, 2 stops the timer and leaves it to other code, and
 * any other value waits for onFinish to move on.
 */
package app.events;

import android.os.CountDownTimer;

import com.draterex.chestnutvpn.activities.SplashActivity;

public class SplashCountdownTimer extends CountDownTimer {
	public final SplashActivity activity;
	
	public SplashCountdownTimer(SplashActivity activity, long millisInFuture, long interval) {
		super(millisInFuture, interval);
		this.activity = activity;
	}
	
	@Override
	public void onFinish() {
		if (activity.loadState != 2)
			SplashActivity.openNextScreen(activity);
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		// Cancelling stops later ticks and onFinish, so state 2 never triggers navigation here.
		if ( activity.loadState == 2 )
			activity.countDownTimer.cancel();
		if ( activity.loadState == 3 ) {
			activity.countDownTimer.cancel();
			SplashActivity.openNextScreen(activity);
		}
	}
}
