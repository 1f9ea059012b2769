/*
 * Runnable that performs one splash-screen step chosen by the task number, posted through the
 * handler or runOnUiThread by the other classes here. Task 0 stores the package names of other
 * apps holding the INTERNET permission in AppPrefs. Task 2 shows the exit confirmation dialog and
 * task 4 calls onConfigReady. Tasks 1 and 3, and any other value, finish the activity.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.SplashActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ui.ConfirmDialogs;
import app.util.AppPrefs;

public final class SplashTask implements Runnable {
    public final SplashActivity splashActivity;
    public final int task;

    /**
     * Every branch stores the same activity, so the task number has no effect during construction.
     */
    public SplashTask(SplashActivity splashActivity, int task) {
        this.task = task;
        switch (task) {
        case 1: {
            this.splashActivity = splashActivity;
            break;
        }
        case 2: {
            this.splashActivity = splashActivity;
            break;
        }
        case 3: {
            this.splashActivity = splashActivity;
            break;
        }
        case 4: {
            this.splashActivity = splashActivity;
            break;
        } default: {
            this.splashActivity = splashActivity;
            break;
        }
        }
    }

    @Override
    public final void run() {
        switch (task) {
            case 0: {
                Context context = splashActivity.context;
                try {
                    Set<String> pkgNameSet = new HashSet<>();
                    PackageManager pm = context.getPackageManager();
                    String[] proto = {"android.permission.INTERNET"};
                    // Flags 0 request only basic PackageInfo for installed packages currently
                    // holding the permission.
                    List<PackageInfo> packageInfos = pm.getPackagesHoldingPermissions(proto, 0);

                    for (PackageInfo p : packageInfos) {
                        // Packages without a versionName are skipped, as are this app and two
                        // fixed package names; the set also drops duplicates.
                        if (p.versionName != null) {
                            if (!p.packageName.equals(context.getPackageName()) && !p.packageName.equals("com.google.android.gms") && !p.packageName.equals("com.android.vending")) {
                                pkgNameSet.add(p.packageName);
                            }
                        }
                    }

                    try {
                        SharedPreferences.Editor editor = AppPrefs.getPrefs(MyApplication.context).edit();
                        // Stored under all_pkgname with apply(), replacing any earlier set; a
                        // failed save is printed and the collected names are lost.
                        editor.putStringSet("all_pkgname", pkgNameSet);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                splashActivity.finish();
                break;
            }
            case 2: {
                try {
                    // The dialog is skipped when the activity is destroyed, finishing or being
                    // recreated, and nothing else happens in that case.
                    if (!splashActivity.activity.isDestroyed() && !splashActivity.activity.isFinishing() && !splashActivity.activity.isChangingConfigurations()) {
                        // The EXIT button uses action 3, which reaches SplashDialogClickListener's
                        // default branch, and closing the dialog by any means then kills the app
                        // processes through SplashDismissListener.
                        splashActivity.exitDialog = ConfirmDialogs.showConfirmDialog(splashActivity.context, splashActivity.getString(R.string.confirm_dialog_update_offline_data_message), "EXIT", new SplashDialogClickListener(splashActivity, 3));
                        splashActivity.exitDialog.setOnDismissListener(new SplashDismissListener(splashActivity, 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                splashActivity.finish();
                break;
            }
            case 4: {
                splashActivity.onConfigReady();
                break;
            } default: {
                splashActivity.finish();
                break;
            }
        }
    }
}
