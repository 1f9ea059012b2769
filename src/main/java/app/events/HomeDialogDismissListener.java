/*
 * Click handler that calls HomeActivity.selectOption(2) and then dismisses the activity's dialog,
 * so the option is applied before the dialog closes.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.activities.HomeActivity;

public class HomeDialogDismissListener implements View.OnClickListener {
    public final HomeActivity activity;

    public HomeDialogDismissListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectOption(2);
        activity.dialog.dismiss();
    }
}
