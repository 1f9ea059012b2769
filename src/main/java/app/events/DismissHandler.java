/*
 * Dismiss listener that runs one of three actions chosen by the integer kind set at construction:
 * asking PermissionsUtil to request permissions, writing false to the "is_first" preference, or
 * finishing a CloseServiceActivity. The Object target holds whichever activity the constructor
 * received, and onDismiss casts it back to the type its branch expects, so kind and target type
 * must agree.
 */
package app.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draterex.chestnutvpn.activities.CloseServiceActivity;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.permission.PermissionsUtil;

import app.util.AppPrefs;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    // 0: request permissions, 1: clear the first-launch flag, otherwise close the activity
    public final int kind;
    public final Object target;

    /**
     * Kind 0 or 1 selects a HomeActivity branch; any other value reaches the default branch and
     * fails its CloseServiceActivity cast.
     */
    public DismissHandler(HomeActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    /**
     * Kind 2 has no case of its own, so it lands in the default branch.
     */
    public DismissHandler(CloseServiceActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                HomeActivity a = (HomeActivity) target;
                PermissionsUtil.with(a.context).permission().request();
                return;
            }
            case 1: {
                HomeActivity a = (HomeActivity) target;
                Context appContext = a.context;
                try {
                    SharedPreferences.Editor editor = AppPrefs.getPrefs(appContext).edit();
                    editor.putBoolean("is_first", false);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
                CloseServiceActivity a = (CloseServiceActivity) target;
                try {
                    a.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
