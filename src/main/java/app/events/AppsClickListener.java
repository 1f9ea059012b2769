package app.events;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.AppsActivity;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.pojo.AppPojo;

import app.analytics.ParamChangeCheck;
import app.util.AppPrefs;
import app.ui.CountdownDialogs;

import java.util.Iterator;
import java.util.Objects;

/**
 * Handles three buttons on the apps screen: 0 save and close, 1 reselect, any other value toggles
 * select-all.
 */
public final class AppsClickListener implements View.OnClickListener {

    public final AppsActivity activity;

    public final int type;

    public AppsClickListener(AppsActivity appsActivity, int type) {
        this.type = type;
        this.activity = appsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (type == 0) {
            AppsActivity appsActivity = this.activity;
            // Settings and the result intent are written only if the selection differs from what
            // was loaded.
            if (ParamChangeCheck.paramsChanged(appsActivity.initialAllAppsSelected, appsActivity.allAppsSelected, appsActivity.savedPackages, appsActivity.selectedPackages)) {
                // The package list is stored only in per-app mode; in all-apps mode the previous
                // list is left as it was.
                if (!appsActivity.allAppsSelected) {
                    AppPrefs.saveProxyApps(appsActivity.context, appsActivity.selectedPackages);
                }
                AppPrefs.saveProxyAllApps(appsActivity.context, appsActivity.allAppsSelected);
                Intent intent = new Intent(appsActivity.context, HomeActivity.class);
                intent.putExtra("tag", "app");
                appsActivity.setResult(-1, intent);
            }
            appsActivity.finish();
        } else if (type == 1) {
            AppsActivity appsActivity2 = this.activity;
            Objects.requireNonNull(appsActivity2);
            // Reselecting is allowed once a minute; otherwise the remaining wait is shown
            if (System.currentTimeMillis() - appsActivity2.lastReselectTime > 60000) {
                appsActivity2.lastReselectTime = System.currentTimeMillis();
                ((ImageView) appsActivity2.binding.dayInvalidStyle).setBackground(appsActivity2.context.getDrawable(R.drawable.ic_appcheckbox_enable));
                ((ImageView) appsActivity2.binding.yearTodayStyle).setImageDrawable(appsActivity2.getDrawable(R.drawable.apps_reselect_enable));
                appsActivity2.allAppsSelected = false;
                appsActivity2.selectedPackages.clear();
                // A new lockout gets a new wait dialog, counting from its own start.
                appsActivity2.waitDialog = null;
                Iterator<AppPojo> it = appsActivity2.allApps.iterator();
                while (it.hasNext()) {
                    it.next().setAppIsSelect(false);
                }
                appsActivity2.appAdapter.notifyDataSetChanged();
                // The timer runs a little over the one-minute lockout so it finishes after the
                // lockout has passed.
                appsActivity2.reselectTimer = new ReselectCountdownTimer(appsActivity2, 60500, 1000);
                appsActivity2.reselectTimer.start();
                return;
            }
            // Whole seconds since the last reselect; the dialog appears only below 59 so it never
            // shows a zero countdown.
            long elapsedSeconds = (System.currentTimeMillis() - appsActivity2.lastReselectTime) / 1000;
            if (elapsedSeconds < 59) {
                // The dialog is created once per lockout and reused on later clicks; its countdown
                // keeps running while it is hidden.
                if (appsActivity2.waitDialog != null) {
                    appsActivity2.waitDialog.show();
                    return;
                }
                appsActivity2.waitDialog = CountdownDialogs.showCountdownDialog(appsActivity2.context, 60 - elapsedSeconds);
            }
        } else {
            AppsActivity appsActivity3 = this.activity;
            // Clearing first lets all-on fill the list fresh and all-off leave it empty.
            appsActivity3.selectedPackages.clear();
            appsActivity3.allAppsSelected = !appsActivity3.allAppsSelected;
            if (appsActivity3.allAppsSelected) {
                ((ImageView) appsActivity3.binding.dayInvalidStyle).setBackground(appsActivity3.context.getDrawable(R.drawable.ic_appcheckbox_disable));
                // Every app is marked and added, also those a search hides.
                for (int i = 0; i < appsActivity3.allApps.size(); i++) {
                    appsActivity3.allApps.get(i).setAppIsSelect(true);
                    appsActivity3.selectedPackages.add(appsActivity3.allApps.get(i).getAppPkgName());
                }
            } else {
                ((ImageView) appsActivity3.binding.dayInvalidStyle).setBackground(appsActivity3.context.getDrawable(R.drawable.ic_appcheckbox_enable));
                for (int i = 0; i < appsActivity3.allApps.size(); i++) {
                    appsActivity3.allApps.get(i).setAppIsSelect(false);
                }
            }
            appsActivity3.appAdapter.notifyDataSetChanged();
        }
    }
}
