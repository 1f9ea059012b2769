/*
 * Handles three buttons on the app-selection screen, chosen by the type given at construction.
 * Type 0 saves the selection and the all-apps flag only when they differ from the starting values,
 * sets a result for the home screen and closes. Type 1 unmarks every app under a one-minute limit,
 * using a countdown timer and a wait dialog. Any other type toggles all-apps mode. All paths work
 * on the activity's shared allApps, selectedPackages and allAppsSelected fields.
 */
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
            // When paramsChanged reports no change, nothing is written and no result is set, so
            // the caller gets the default canceled result.
            if (ParamChangeCheck.paramsChanged(appsActivity.initialAllAppsSelected, appsActivity.allAppsSelected, appsActivity.savedPackages, appsActivity.selectedPackages)) {
                // In all-apps mode only the flag is saved and the stored package list stays as it
                // was. The loader reads that old list again once all-apps mode is off.
                if (!appsActivity.allAppsSelected) {
                    AppPrefs.saveProxyApps(appsActivity.context, appsActivity.selectedPackages);
                }
                AppPrefs.saveProxyAllApps(appsActivity.context, appsActivity.allAppsSelected);
                Intent intent = new Intent(appsActivity.context, HomeActivity.class);
                intent.putExtra("tag", "app");
                // -1 equals Activity.RESULT_OK, and the intent carries the extra tag "app".
                appsActivity.setResult(-1, intent);
            }
            appsActivity.finish();
        } else if (type == 1) {
            AppsActivity appsActivity = this.activity;
            Objects.requireNonNull(appsActivity);
            // Reselecting is allowed once a minute; otherwise the remaining wait is shown
            if (System.currentTimeMillis() - appsActivity.lastReselectTime > 60000) {
                appsActivity.lastReselectTime = System.currentTimeMillis();
                ((ImageView) appsActivity.binding.dayInvalidStyle).setBackground(appsActivity.context.getDrawable(R.drawable.ic_appcheckbox_enable));
                ((ImageView) appsActivity.binding.yearTodayStyle).setImageDrawable(appsActivity.getDrawable(R.drawable.apps_reselect_enable));
                appsActivity.allAppsSelected = false;
                appsActivity.selectedPackages.clear();
                // A new lockout gets a new wait dialog, counting from its own start.
                appsActivity.waitDialog = null;
                Iterator<AppPojo> it = appsActivity.allApps.iterator();
                while (it.hasNext()) {
                    it.next().setAppIsSelect(false);
                }
                appsActivity.appAdapter.notifyDataSetChanged();
                // The timer runs 60.5 s in 1 s steps, and on finish it sends message 1 to the
                // activity's handler.
                appsActivity.reselectTimer = new ReselectCountdownTimer(appsActivity, 60500, 1000);
                appsActivity.reselectTimer.start();
                return;
            }
            // Example: a click 20 500 ms after the last reselect gives 20 by integer division, so
            // a new dialog counts down 40 s. From 59 s on, no dialog is shown.
            long elapsedSeconds = (System.currentTimeMillis() - appsActivity.lastReselectTime) / 1000;
            if (elapsedSeconds < 59) {
                // The dialog is created once per lockout and reused on later clicks; its countdown
                // keeps running while it is hidden.
                if (appsActivity.waitDialog != null) {
                    appsActivity.waitDialog.show();
                    return;
                }
                appsActivity.waitDialog = CountdownDialogs.showCountdownDialog(appsActivity.context, 60 - elapsedSeconds);
            }
        } else {
            AppsActivity appsActivity = this.activity;
            // The set is cleared first in both directions. Turning all-apps mode off leaves it
            // empty, with every app unmarked.
            appsActivity.selectedPackages.clear();
            appsActivity.allAppsSelected = !appsActivity.allAppsSelected;
            if (appsActivity.allAppsSelected) {
                ((ImageView) appsActivity.binding.dayInvalidStyle).setBackground(appsActivity.context.getDrawable(R.drawable.ic_appcheckbox_disable));
                // Every app is marked and added, also those a search hides.
                for (int i = 0; i < appsActivity.allApps.size(); i++) {
                    appsActivity.allApps.get(i).setAppIsSelect(true);
                    appsActivity.selectedPackages.add(appsActivity.allApps.get(i).getAppPkgName());
                }
            } else {
                ((ImageView) appsActivity.binding.dayInvalidStyle).setBackground(appsActivity.context.getDrawable(R.drawable.ic_appcheckbox_enable));
                for (int i = 0; i < appsActivity.allApps.size(); i++) {
                    appsActivity.allApps.get(i).setAppIsSelect(false);
                }
            }
            appsActivity.appAdapter.notifyDataSetChanged();
        }
    }
}
