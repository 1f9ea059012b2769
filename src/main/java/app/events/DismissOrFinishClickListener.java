/*
 * Click listener for SuggestActivity: kind 0 finishes the activity, and any other kind dismisses
 * the activity's dialog field, which must be non-null when the click arrives.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.activities.SuggestActivity;

public final class DismissOrFinishClickListener implements View.OnClickListener {
    public final int kind;
    public final SuggestActivity activity;

    public DismissOrFinishClickListener(SuggestActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            default:
                activity.dialog.dismiss();
        }
    }
}
