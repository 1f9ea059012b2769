/*
 * Asks in a two-button dialog whether to disconnect, with buttons 0 and 1 handled by
 * CloseServiceClickListener. The static state tells other code whether this screen is alive.
 */
package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.draterex.chestnutvpn.R;

import app.events.CloseServiceClickListener;
import app.events.DismissHandler;
import app.ui.ConfirmDialogs;

/**
 * Opened from the VPN service's notification: asks whether to disconnect. Closing the dialog in
 * any way closes this screen.
 */
public class CloseServiceActivity extends Activity {

    /**
     * 1 from onCreate until onDestroy, otherwise 0.
     */
    public static int state = 0;

    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
        dialog = ConfirmDialogs.showTwoButtonDialog(this, getString(R.string.close_service_title),
                getString(R.string.close_service_disconnect), getString(R.string.close_service_cancel),
                new CloseServiceClickListener(this, 0), new CloseServiceClickListener(this, 1));
        // If no dialog could be shown there is nothing to ask, so the screen closes at once and no
        // dismiss listener is set.
        if (dialog == null) {
            finish();
            return;
        }
        dialog.setOnDismissListener(new DismissHandler(this));
    }

    @Override
    protected void onDestroy() {
        state = 0;
        super.onDestroy();
    }
}
