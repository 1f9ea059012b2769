/*
 * Runnable posted to the splash handler that creates the activity's SplashCountdownTimer on first
 * use, passing the delay and 100L, and then starts it.
 */
package app.events;

import com.draterex.chestnutvpn.activities.SplashActivity;

public final class CountdownStarter implements Runnable {
    public final SplashActivity splashActivity;
    public final long delay;

    public CountdownStarter(SplashActivity splashActivity, long delay) {
        this.splashActivity = splashActivity;
        this.delay = delay;
    }

    @Override
    public final void run() {
        // An existing timer is reused, so a later post with a different delay restarts the first
        // timer with its original values.
        if (splashActivity.countDownTimer == null) {
            splashActivity.countDownTimer = new SplashCountdownTimer(splashActivity, delay, 100L);
        }
        splashActivity.countDownTimer.start();
    }
}
