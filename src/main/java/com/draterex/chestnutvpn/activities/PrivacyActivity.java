/*
 * Shows the privacy policy layout, and its back control finishes the screen.
 */
package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import com.draterex.chestnutvpn.R;

import app.events.ActivityFinishClickListener;

/**
 * Privacy policy screen.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Finishing returns to whichever screen started this one.
        findViewById(R.id.privacy_back).setOnClickListener(new ActivityFinishClickListener(this));
    }
}
