/*
 * Shows the FAQ layout and hands its back control's click to ActivityFinishClickListener with this
 * activity.
 */
package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import com.draterex.chestnutvpn.R;

import app.events.ActivityFinishClickListener;

/**
 * Questions and answers about using the app.
 */
public class FaqActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // faq_back must exist in activity_faq, or findViewById returns null here.
        findViewById(R.id.faq_back).setOnClickListener(new ActivityFinishClickListener(this));
    }
}
