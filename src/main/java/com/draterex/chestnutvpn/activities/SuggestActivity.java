/*
 * Shows the feedback form and hands its back and send buttons to listeners that receive this
 * activity. A back press leaves at once only when both fields are empty; otherwise it opens a
 * two-button confirm dialog. The static state flag is set to 1 in onCreate and back to 0 in
 * onDestroy.
 */
package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.draterex.chestnutvpn.R;

import app.events.DismissOrFinishClickListener;
import app.events.FeedbackClickListener;
import app.ui.ConfirmDialogs;

/**
 * Feedback screen: a problem description and a contact, sent by mail.
 */
public class SuggestActivity extends Activity {

    public static int state = 0;

    public Views binding;
    // Asks whether to leave when back is pressed with text typed in
    public Dialog dialog;

    /**
     * The screen's input views.
     */
    public static final class Views {
        public final View descriptionInput;
        public final View contactInput;

        public Views(View descriptionInput, View contactInput) {
            this.descriptionInput = descriptionInput;
            this.contactInput = contactInput;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        state = 1;
        // Both views are kept as plain View, but onBackPressed casts them to EditText, so these
        // ids must name EditText views in the layout.
        binding = new Views(findViewById(R.id.suggest_description), findViewById(R.id.suggest_contact));
        findViewById(R.id.suggest_back).setOnClickListener(new DismissOrFinishClickListener(this, 0));
        findViewById(R.id.suggest_send).setOnClickListener(new FeedbackClickListener(this, this));
    }

    @Override
    public void onBackPressed() {
        // Leaves directly only when both fields are empty; one typed character in either field
        // brings up the dialog instead.
        if (((EditText) binding.descriptionInput).length() == 0 && ((EditText) binding.contactInput).length() == 0) {
            super.onBackPressed();
            return;
        }
        // super.onBackPressed is not called on this path, so the press is consumed and the screen
        // stays until a dialog button is chosen. The two listeners differ only in their second
        // argument, 0 and 1.
        dialog = ConfirmDialogs.showTwoButtonDialog(this, getString(R.string.suggest_leave_title),
                getString(R.string.suggest_leave), getString(R.string.suggest_stay),
                new DismissOrFinishClickListener(this, 0), new DismissOrFinishClickListener(this, 1));
    }

    @Override
    protected void onDestroy() {
        state = 0;
        super.onDestroy();
    }
}
