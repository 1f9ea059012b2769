/*
 * Click listener whose fixed action code decides what a click does. Codes 0, 1 and 2 only dismiss
 * the dialog, and only code 0 checks it for null first. Any other code writes a preference before
 * dismissing. ExitDialogs uses code 3 for its Close button.
 */
package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import app.util.AppPrefs;
import app.util.AppUtil;

import com.draterex.chestnutvpn.MyApplication;

public final class DialogActionListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    /**
     * Every branch stores the same dialog, so the action code only matters in onClick.
     */
    public DialogActionListener(Dialog dialog, int action) {
        this.action = action;
        switch (action) {
            case 1:
                this.dialog = dialog;
                break;
            case 2:
                this.dialog = dialog;
                break;
            default:
                this.dialog = dialog;
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Clears the update flag stored for the current app version
                try {
                    SharedPreferences.Editor edit = AppPrefs.getPrefs(MyApplication.context).edit();
                    // The key is the version string plus "_update": version "2.1" gives
                    // "2.1_update". apply writes in the background without blocking the click.
                    edit.putBoolean(AppUtil.getAppVersion(MyApplication.context) + "_update", false);
                    edit.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the dialog is dismissed even if saving the flag
                // failed.
                dialog.dismiss();
                break;
        }
    }
}
