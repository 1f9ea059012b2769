package com.draterex.chestnutvpn.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draterex.chestnutvpn.R;

import app.util.NetInfo;

/**
 * Location particulars: the device's IP address and country. The open instance is kept in
 * activity so the home screen can close it when the app exits.
 */
public class ParticularsActivity extends Activity {

    /**
     * Holds the most recently created instance, or null once that one is destroyed.
     */
    public static ParticularsActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particulars);
        activity = this;
        ((TextView) findViewById(R.id.particulars_ip)).setText(NetInfo.getLocalIp(this));
        ((TextView) findViewById(R.id.particulars_country)).setText(NetInfo.getUserCountry());
        findViewById(R.id.particulars_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This is cleared only while it still points to this instance, so destroying an older
        // instance never drops a newer one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
