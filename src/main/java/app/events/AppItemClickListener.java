package app.events;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.AppsActivity;
import com.draterex.chestnutvpn.pojo.AppPojo;

/**
 * Toggles one app in the list and keeps the all-apps flag and selectedPackages consistent.
 */
public final class AppItemClickListener implements AdapterView.OnItemClickListener {

    public final AppsActivity activity;

    public AppItemClickListener(AppsActivity appsActivity) {
        this.activity = appsActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        AppsActivity appsActivity = this.activity;
        // The index refers to the filtered list, not allApps.
        boolean isAppIsSelect = appsActivity.appAdapter.displayedApps.get(position).isAppIsSelect();
        appsActivity.appAdapter.displayedApps.get(position).setAppIsSelect(!isAppIsSelect);
        // Leaving "all apps" mode: turn it into an explicit selection of every listed app
        if (appsActivity.allAppsSelected) {
            appsActivity.allAppsSelected = false;
            ((ImageView) appsActivity.binding.dayInvalidStyle).setBackground(appsActivity.context.getDrawable(R.drawable.ic_appcheckbox_enable));
            // The set is filled with every app, shown or hidden by a search, first so the toggle
            // below can remove the clicked one.
            for (AppPojo appPojo : appsActivity.allApps) {
                appsActivity.selectedPackages.add(appPojo.getAppPkgName());
            }
        }
        if (!isAppIsSelect) {
            appsActivity.selectedPackages.add(appsActivity.appAdapter.displayedApps.get(position).getAppPkgName());
        } else {
            appsActivity.selectedPackages.remove(appsActivity.appAdapter.displayedApps.get(position).getAppPkgName());
        }
        // When every app is chosen again, the screen switches back to all-apps mode.
        if (appsActivity.selectedPackages.size() == appsActivity.allApps.size()) {
            appsActivity.allAppsSelected = true;
            ((ImageView) appsActivity.binding.dayInvalidStyle).setBackground(appsActivity.context.getDrawable(R.drawable.ic_appcheckbox_disable));
        }
        appsActivity.appAdapter.notifyDataSetChanged();
    }
}
