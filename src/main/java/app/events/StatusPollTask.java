/*
 * Advances the home screen's connection progress each time it runs, reading the static
 * connectionState and the activity's connectProgress. Each known state has a cap, and
 * HomeActivity.stepProgress is called only while progress is below it. The progress therefore
 * waits at that cap until the state changes. CONNECTED has no cap.
 */
package app.events;

import com.draterex.chestnutvpn.activities.HomeActivity;

import java.util.Objects;
import java.util.TimerTask;

public class StatusPollTask extends TimerTask {
    public final HomeActivity activity;

    public StatusPollTask(HomeActivity activity) {
        this.activity = activity;
    }

    // Advances the progress until the cap for the current connection state is reached
    @Override
    public void run() {
        String statusString = HomeActivity.connectionState;
        // A null state throws NullPointerException out of run.
        Objects.requireNonNull(statusString);
        // Caps by state: NOPROCESS 10, VPN_GENERATE_CONFIG 15, WAIT 36, any unlisted state 50,
        // AUTH 53, GET_CONFIG 72, ASSIGN_IP 89. Example: in WAIT at 36 nothing happens, and once
        // the state becomes AUTH the steps resume up to 53.
        switch (statusString) {
            case "AUTH":
                if (this.activity.connectProgress < 53) {
                    HomeActivity.stepProgress(this.activity);
                    return;
                }
                return;
            case "WAIT":
                if (this.activity.connectProgress < 36) {
                    HomeActivity.stepProgress(this.activity);
                    return;
                }
                return;
            case "NOPROCESS":
                if (this.activity.connectProgress < 10) {
                    HomeActivity.stepProgress(this.activity);
                    return;
                }
                return;
            case "VPN_GENERATE_CONFIG":
                if (this.activity.connectProgress < 15) {
                    HomeActivity.stepProgress(this.activity);
                    return;
                }
                return;
            case "GET_CONFIG":
                if (this.activity.connectProgress < 72) {
                    HomeActivity.stepProgress(this.activity);
                    return;
                }
                return;
            case "ASSIGN_IP":
                if (this.activity.connectProgress < 89) {
                    HomeActivity.stepProgress(this.activity);
                    return;
                }
                return;
            case "CONNECTED":
                HomeActivity.stepProgress(this.activity);
                return;
            default:
                if (this.activity.connectProgress < 50) {
                    HomeActivity.stepProgress(this.activity);
                    return;
                }
                return;
        }
    }
}
