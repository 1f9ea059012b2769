package com.draterex.chestnutvpn.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.pojo.AppPojo;

import adapters.AppListAdapter;
import app.events.AppItemClickListener;
import app.events.AppListLoader;
import app.events.AppSearchWatcher;
import app.events.AppsClickListener;
import app.events.ReselectCountdownTimer;
import app.ui.views.CalendarStyles;
import app.util.AppPrefs;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Picks the apps that go through the VPN: all apps, or the checked ones. The back button saves a
 * changed choice and returns tag "app" to the home screen.
 */
public class AppsActivity extends AppCompatActivity {

    public Context context;
    public CalendarStyles binding;
    public AppListAdapter appAdapter;
    /**
     * Every listed app; the adapter shows this list until the first search.
     */
    public ArrayList<AppPojo> allApps = new ArrayList<>();
    /**
     * The current all-apps choice, compared with initialAllAppsSelected on leaving.
     */
    public boolean allAppsSelected;
    /**
     * The all-apps setting as it was loaded, to tell whether the choice changed.
     */
    public boolean initialAllAppsSelected;
    /**
     * Packages checked on this screen, separate from the loaded savedPackages.
     */
    public HashSet<String> selectedPackages = new HashSet<>();
    /**
     * The stored per-app choice as it was loaded.
     */
    public HashSet<String> savedPackages;
    public long lastReselectTime;
    public ReselectCountdownTimer reselectTimer;
    public Dialog waitDialog;

    /**
     * 1: the reselect lockout is over; 2: a search has been filtered; 3: the app list is shown.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ((ImageView) binding.yearTodayStyle).setImageDrawable(getDrawable(R.drawable.apps_reselect_normal));
                    break;
                case 2:
                    // The filter publishes on its own; redraw once its rows are in
                    appAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    ((ImageView) binding.dayInvalidStyle).setBackground(getDrawable(allAppsSelected
                            ? R.drawable.ic_appcheckbox_disable : R.drawable.ic_appcheckbox_enable));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        context = this;
        binding = new CalendarStyles(findViewById(R.id.apps_root), findViewById(R.id.apps_search_edit),
                findViewById(R.id.apps_back_icon), findViewById(R.id.apps_reselect_icon),
                findViewById(R.id.apps_select_all_icon), findViewById(R.id.apps_reselect_layout),
                findViewById(R.id.apps_select_all_layout), findViewById(R.id.apps_list_view));

        allAppsSelected = AppPrefs.isProxyAllApps(context);
        // Kept unchanged, so leaving the screen can tell whether the choice changed.
        initialAllAppsSelected = allAppsSelected;
        // A copy: the stored set must not be changed in place
        savedPackages = new HashSet<>(AppPrefs.getProxyApps(context));

        // The adapter wraps allApps itself, which stays empty until the loader below fills it.
        appAdapter = new AppListAdapter(context, allApps);
        ListView listView = (ListView) binding.rangeFillPaint;
        listView.setAdapter(appAdapter);
        // Item clicks, search, back and the two option rows each get their own listener bound to
        // this screen.
        listView.setOnItemClickListener(new AppItemClickListener(this));
        ((EditText) binding.yearStyle).addTextChangedListener(new AppSearchWatcher(this));
        ((ImageView) binding.yearSelectedStyle).setOnClickListener(new AppsClickListener(this, 0));
        ((LinearLayout) binding.daySelectedStyle).setOnClickListener(new AppsClickListener(this, 1));
        ((LinearLayout) binding.dayTodayStyle).setOnClickListener(new AppsClickListener(this, 2));

        // Reading the installed apps takes a while, so it runs off the UI thread
        new Thread(new AppListLoader(this, 0)).start();
    }
}
