package app.events;

import android.content.Context;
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

    public AppsClickListener(AppsActivity appsActivity, int i) {
        this.type = i;
        this.activity = appsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        if (i == 0) {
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
        } else if (i == 1) {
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
            long currentTimeMillis = (System.currentTimeMillis() - appsActivity2.lastReselectTime) / 1000;
            if (currentTimeMillis < 59) {
                // The dialog is created once per lockout and reused on later clicks; its countdown
                // keeps running while it is hidden.
                if (appsActivity2.waitDialog != null) {
                    appsActivity2.waitDialog.show();
                    return;
                }
                long j = 60 - currentTimeMillis;
                Context context = appsActivity2.context;
                appsActivity2.waitDialog = CountdownDialogs.showCountdownDialog(context, j);
            }
        } else {
            AppsActivity appsActivity3 = this.activity;
            // Clearing first lets all-on fill the list fresh and all-off leave it empty.
            appsActivity3.selectedPackages.clear();
            appsActivity3.allAppsSelected = !appsActivity3.allAppsSelected;
            if (appsActivity3.allAppsSelected) {
                ((ImageView) appsActivity3.binding.dayInvalidStyle).setBackground(appsActivity3.context.getDrawable(R.drawable.ic_appcheckbox_disable));
                // Every app is marked and added, also those a search hides.
                for (int i3 = 0; i3 < appsActivity3.allApps.size(); i3++) {
                    appsActivity3.allApps.get(i3).setAppIsSelect(true);
                    appsActivity3.selectedPackages.add(appsActivity3.allApps.get(i3).getAppPkgName());
                }
            } else {
                ((ImageView) appsActivity3.binding.dayInvalidStyle).setBackground(appsActivity3.context.getDrawable(R.drawable.ic_appcheckbox_enable));
                for (int i4 = 0; i4 < appsActivity3.allApps.size(); i4++) {
                    appsActivity3.allApps.get(i4).setAppIsSelect(false);
                }
            }
            appsActivity3.appAdapter.notifyDataSetChanged();
        }
    }
}
