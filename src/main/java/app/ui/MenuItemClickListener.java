/*
 * Click handler for the menu popup's entries, chosen by a fixed index. Indexes 0 and 1 dismiss the
 * menu, and 2 launches AppsActivity through HomeActivity.instance's activityLauncher. Indexes 3 to
 * 6 open PrivacyActivity, SettingsActivity, FaqActivity and SuggestActivity with openActivity, and
 * any other index calls handleMenuAction. Every branch that touches HomeActivity.instance catches
 * and prints exceptions, so a null instance only logs a stack trace. Only indexes 0 and 1 use the
 * menu itself.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.draterex.chestnutvpn.activities.AppsActivity;
import com.draterex.chestnutvpn.activities.FaqActivity;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.PrivacyActivity;
import com.draterex.chestnutvpn.activities.SettingsActivity;
import com.draterex.chestnutvpn.activities.SuggestActivity;
import com.draterex.chestnutvpn.ui.MenuPopupWindow;

public final class MenuItemClickListener implements View.OnClickListener {
    public final int index;
    public final MenuPopupWindow menu;

    public MenuItemClickListener(MenuPopupWindow menu, int index) {
        this.index = index;
        // The switch has only a default branch, so the menu is stored for every index.
        switch (index) {
            default:
                this.menu = menu;
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                menu.dismiss();
                break;
            case 1:
                menu.dismiss();
                break;
            case 2:
                try {
                    HomeActivity home = HomeActivity.instance;
                    try {
                        // If the instance is null, reading home.context throws a
                        // NullPointerException, which this inner try catches.
                        Intent intent = new Intent(home.context, AppsActivity.class);
                        home.activityLauncher.launch(intent, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // Unlike index 2, these entries go through HomeActivity's own openActivity
                    // helper rather than the launcher.
                    HomeActivity.instance.openActivity(PrivacyActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    HomeActivity.instance.openActivity(SettingsActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    HomeActivity.instance.openActivity(FaqActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    HomeActivity.instance.openActivity(SuggestActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    HomeActivity.instance.handleMenuAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
