/*
 * Decides whether a touch is swallowed to limit rapid repeat taps, using the tap counter and the
 * time of the last tap kept on HomeActivity. It never counts taps itself; it only reads tapCount
 * and, once the interval has passed, restarts the window by zeroing it.
 */
package app.events;

import android.view.MotionEvent;
import android.view.View;

import com.draterex.chestnutvpn.activities.HomeActivity;

public final class HomeRepeatTouchListener implements View.OnTouchListener {
    public final HomeActivity home;
    public final long intervalMillis;
    public final int maxTaps;

    public HomeRepeatTouchListener(HomeActivity activity, long intervalMillis, int maxTaps) {
        home = activity;
        this.intervalMillis = intervalMillis;
        this.maxTaps = maxTaps;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        boolean limited = false;
        // Release events always pass; e.g. with a 1000 ms interval, maxTaps 3 and tapCount 3, a
        // press 500 ms after lastTapTime returns true and is consumed.
        if (action != MotionEvent.ACTION_UP) {
            if (home.tapCount != 0) {
                if (System.currentTimeMillis() - home.lastTapTime < intervalMillis)
                    limited = home.tapCount >= maxTaps;
                else {
                    home.lastTapTime = System.currentTimeMillis();
                    home.tapCount = 0;
                }
            }
        }
        return limited;
    }
}
