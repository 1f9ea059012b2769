/*
 * Receives string results from launched screens and resumes work on the home screen. "vpn" and
 * "node" lead to a connection attempt, while "app" ends a live session, reports it and shows a
 * short waiting dialog; any other string does nothing.
 */
package app.events;

import androidx.activity.result.ActivityResultCallback;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.service.core.VpnDisconnector;

import app.ui.ConfirmDialogs;

public final class HomeResultCallback implements ActivityResultCallback<Object> {
    public final HomeActivity home;

    public HomeResultCallback(HomeActivity homeActivity) {
        home = homeActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // The result must be a non-null String; a different type throws ClassCastException and a
        // switch on null throws NullPointerException.
        switch ((String) result) {
            case "vpn":
                home.connect(home.connectMode);
                break;
            case "node":
                // Message 0 goes to the handler before connecting in mode 1, so the handler sees
                // it before the new connection is made.
                home.handler.sendEmptyMessage(0);
                home.connect(1);
                break;
            case "app":
                if (home.isConnected()) {
                    // State 2 reports timing with the peak and total up and down traffic measured
                    // from adConnectStartTime; other states report status 4 with the time since
                    // connectStartTime.
                    if (MyApplication.connectionState == 2)
                        MyApplication.reporter.reportTiming(HomeActivity.currentNode.getIp(), 2,
                                System.currentTimeMillis() - home.adConnectStartTime,
                                home.upMax, home.downMax, home.upTotal, home.downTotal);
                    else {
                        MyApplication.reporter.reportStatus(HomeActivity.currentNode.getIp(), 2,
                                4, System.currentTimeMillis() - home.connectStartTime);
                    }
                    try {
                        VpnDisconnector.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog and the delayed task are skipped when the activity is destroyed,
                    // finishing or being recreated, so no window is attached to a dead activity.
                    if (!HomeActivity.instance.isDestroyed() && !HomeActivity.instance.isFinishing() && !HomeActivity.instance.isChangingConfigurations()) {
                        home.dialog = ConfirmDialogs.showConfirmDialog(home.context,
                                "Enabling settings...",
                                "OK", new HomeDialogDismissListener(home));
                        // The task runs 2200 ms later with code 2 while the dialog stays on
                        // screen.
                        home.handler.postDelayed(new HomeUpdateTask(home, 2), 2200L);
                    }
                }
                break;
        }
    }
}
