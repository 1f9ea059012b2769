/*
 * Loads the app list for the app-selection screen in two phases that share one class. Type 0 asks
 * the package manager for packages holding the INTERNET permission, builds one AppPojo per kept
 * package, sorts them and appends them to the activity's allApps. It then posts a type 1 instance
 * to the activity's handler, so the view updates run on that handler's thread. Type 1 shows the
 * list views, refreshes the adapter and rebuilds selectedPackages from the marked apps. If nothing
 * was stored yet, it also saves that selection as the first one.
 */
package app.events;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.AppsActivity;
import com.draterex.chestnutvpn.pojo.AppPojo;

import androidx.core.content.ContextCompat;
import app.util.AppPrefs;
import sorting.NodeComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppListLoader implements Runnable {
    public final AppsActivity activity;

    /**
     * Picks the phase: 0 loads the app list, and any other value runs the view update in the
     * default branch.
     */
    public final int type;

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Collects the apps that may use the network, then shows them on the UI thread
                AppsActivity appsActivity = activity;
                // Loaded apps are appended to allApps, which is not cleared here.
                ArrayList<AppPojo> apps = appsActivity.allApps;
                Context application = appsActivity.context;
                boolean allowAllApps = appsActivity.allAppsSelected;
                ArrayList loadedApps = new ArrayList();
                // This set is filled from the stored proxy app list only when all-apps mode is
                // off. It decides which apps start marked.
                HashSet savedPackages = new HashSet();
                try {
                    AppPrefs.getPrefs(application).getInt("network", 0);
                } catch (Exception unused) {
                }
                // Only packages holding the INTERNET permission are listed. The flag 0 asks for no
                // extra package details.
                List<PackageInfo> packages = application.getPackageManager().getPackagesHoldingPermissions(new String[]{"android.permission.INTERNET"}, 0);
                if (!allowAllApps) {
                    savedPackages.addAll(AppPrefs.getProxyApps(application));
                }
                for (PackageInfo packageInfo : packages) {
                    // Packages without a versionName are skipped entirely.
                    if (packageInfo.versionName != null) {
                        // The app's own package and two fixed package names are never listed, so
                        // they can never be selected.
                        if (!packageInfo.packageName.equals(application.getPackageName()) && !packageInfo.packageName.equals("com.google.android.gms") && !packageInfo.packageName.equals("com.android.vending")) {
                            AppPojo appPojo = new AppPojo();
                            try {
                                // Below API 23 every entry gets the bundled launcher icon instead
                                // of its own. A failure loading a real icon falls back to the same
                                // drawable.
                                if (Build.VERSION.SDK_INT < 23) {
                                    appPojo.setAppIcon(ContextCompat.getDrawable(application, R.drawable.ic_launcher_notify));
                                } else {
                                    appPojo.setAppIcon(packageInfo.applicationInfo.loadIcon(application.getPackageManager()));
                                }
                            } catch (Exception e) {
                                appPojo.setAppIcon(ContextCompat.getDrawable(application, R.drawable.ic_launcher_notify));
                            }
                            appPojo.setAppName(packageInfo.applicationInfo.loadLabel(application.getPackageManager()).toString());
                            appPojo.setAppPkgName(packageInfo.packageName);
                            // In all-apps mode every entry starts marked; otherwise only saved
                            // packages do. For example, a saved set {a, b} marks a and b and
                            // leaves c unmarked.
                            if (allowAllApps) {
                                appPojo.setAppIsSelect(true);
                            } else {
                                appPojo.setAppIsSelect(savedPackages.contains(packageInfo.packageName));
                            }
                            loadedApps.add(appPojo);
                        }
                    }
                }
                // Sorting happens on the local list before it is added, so allApps receives the
                // new batch already in comparator order.
                Collections.sort(loadedApps, NodeComparators.appComparator);
                apps.addAll(loadedApps);
                appsActivity.handler.post(new AppListLoader(appsActivity, 1));

                break;
            default:
                ((EditText) activity.binding.yearStyle).setVisibility(View.VISIBLE);
                ((LinearLayout) activity.binding.dayTodayStyle).setVisibility(View.VISIBLE);
                ((ListView) activity.binding.rangeFillPaint).setVisibility(View.VISIBLE);
                activity.handler.sendEmptyMessage(3);

                activity.appAdapter.notifyDataSetChanged();
                // selectedPackages is rebuilt from the marked flags so it matches what the list
                // shows. In all-apps mode this means every loaded package.
                Iterator<AppPojo> it = activity.allApps.iterator();
                while (it.hasNext()) {
                    AppPojo next = it.next();
                    if (next.isAppIsSelect()) {
                        activity.selectedPackages.add(next.getAppPkgName());
                    }
                }
                // On first use, with nothing saved and at least one app marked, the current
                // selection is stored. From then on savedPackages refers to the same set object as
                // selectedPackages, so a change to one shows in the other.
                if (activity.savedPackages.size() == 0 && activity.selectedPackages.size() > 0) {
                    activity.savedPackages = activity.selectedPackages;
                    AppPrefs.saveProxyApps(activity.context, activity.savedPackages);
                    break;
                }
                break;
        }
    }

    public AppListLoader(AppsActivity appsActivity, int type) {
        this.type = type;
        activity = appsActivity;
    }
}
