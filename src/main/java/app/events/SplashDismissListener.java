/*
 * Dismiss listener that ends the app: both the mode 0 branch and the default call
 * AppUtil.killAllProcesses with the splash context, so every mode value gives the same result.
 * SplashTask attaches it to the exit dialog with mode 1.
 */
package app.events;

import android.content.DialogInterface;

import com.draterex.chestnutvpn.activities.SplashActivity;

import app.util.AppUtil;

public final class SplashDismissListener implements DialogInterface.OnDismissListener {
    public final SplashActivity splashActivity;
    public final int mode;

    public SplashDismissListener(SplashActivity splashActivity, int mode) {
        this.mode = mode;
        this.splashActivity = splashActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0: {
                AppUtil.killAllProcesses(splashActivity.context);
                break;
            } default: {
                AppUtil.killAllProcesses(splashActivity.context);
                break;
            }
        }
    }
}
