package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.draterex.chestnutvpn.R;

import app.events.ActivityFinishClickListener;
import app.events.NotifySwitchListener;
import app.util.AppPrefs;

/**
 * Settings screen: the switch for the connection notification.
 */
public class SettingsActivity extends Activity {

    // Whether the VPN service may show its notification; saved as "allow_app_notify"
    public static boolean allowAppNotify = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The value is read on each open, so the static flag matches the stored value again after
        // a process restart resets the field to true.
        allowAppNotify = AppPrefs.isNotifyAllowed(this);

        findViewById(R.id.settings_back).setOnClickListener(new ActivityFinishClickListener(this));
        CompoundButton notifySwitch = findViewById(R.id.settings_notify_switch);
        // The saved value is shown before the listener is set, so showing it changes nothing.
        notifySwitch.setChecked(allowAppNotify);
        notifySwitch.setOnCheckedChangeListener(new NotifySwitchListener(this));
    }
}
