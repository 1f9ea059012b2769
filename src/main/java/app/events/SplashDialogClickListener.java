/*
 * One click listener shared by three splash dialogs, where action picks both the dialog and the
 * follow-up. Action 0 closes noticeDialog, 1 retries startup and closes choiceDialog, 2 closes
 * choiceDialog and then finishes, and any other value closes exitDialog and then finishes.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.activities.SplashActivity;

public final class SplashDialogClickListener implements View.OnClickListener {
    public final SplashActivity splashActivity;
    public final int action;

    public SplashDialogClickListener(SplashActivity splashActivity, int action) {
        this.action = action;
        this.splashActivity = splashActivity;
    }
    
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // The SplashTask runs 500 ms later on the handler, after the dismiss that follows
                // has already happened.
                splashActivity.handler.postDelayed(new SplashTask(splashActivity, 3), 500);
                splashActivity.noticeDialog.dismiss();
                break;
            }
            case 1: {
                splashActivity.retryStartup();
                splashActivity.choiceDialog.dismiss();
                break;
            }
            case 2: {
                splashActivity.handler.postDelayed(new SplashTask(splashActivity, 1), 500);
                splashActivity.choiceDialog.dismiss();
                break;
            } default: {
                splashActivity.handler.postDelayed(new SplashTask(splashActivity, 5), 500);
                splashActivity.exitDialog.dismiss();
                break;
            }
        }
    }
}
