/*
 * Turns taps on the home screen into actions, with each instance bound to one action code given at
 * construction, so one click listener class serves many views. The action code picks the branch:
 * opening the menu popup, sharing, opening the store page, exiting the app, dismissing dialogs,
 * connecting or disconnecting, switching server type, or closing the mode panel. Every branch
 * reads and writes state on the shared HomeActivity and MyApplication statics rather than its own.
 */
package app.events;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.NodeListActivity;
import com.draterex.chestnutvpn.location.ParticularsActivity;
import com.draterex.chestnutvpn.ui.MenuPopupWindow;

import app.util.AppUtil;

/**
 * 主要点击事件
 */
public final class HomeClickAction implements View.OnClickListener {
    /**
     * Activity whose views, dialogs, handler and connection state each branch reads or changes.
     */
    public final HomeActivity home;
    /**
     * Fixed per instance; any code without its own case falls to the store-page branch.
     */
    public final int action;

    public HomeClickAction(HomeActivity activity, int action) {
        this.action = action;
        this.home = activity;
    }

    @Override
    public final void onClick(View view) {
        switch ( action ) {
            case 3:
                // The popup is built only on the first click and then kept on the activity, so
                // later clicks reuse it and call refresh to update what it shows.
                if ( home.menuPopup == null ) {
                    home.menuPopup = new MenuPopupWindow(home.context, MyApplication.bannerAds.get(11));
                    home.menuPopup.showPopupWindow(home.binding.menuIcon);
                } else {
                    home.menuPopup.showPopupWindow(home.binding.menuIcon);
                    home.menuPopup.refresh();
                }
                break;
            case 11:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, home.getString(R.string.share_msg,home.getPackageName()));
                    intent.setType("text/plain");
                    // Share text is built from the share_msg string with the package name filled
                    // in; any failure to start the chooser is only printed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.startActivity(Intent.createChooser(intent,"Share with friends"));
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            // The default branch may sit mid-switch because Java picks it only when no case
            // matches, and its break stops it falling into case 12.
            default:
                try {
                    // Prefers the Play Store app by pinning the intent to its package; if no
                    // activity can take that intent, ActivityNotFoundException sends the same id
                    // to the web URL instead.
                    Uri uri = Uri.parse("market://details?id=" + home.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.android.vending");
                    home.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName());
                    home.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                break;
            case 12:
                try {
                    // The static ParticularsActivity reference is finished first when set, then
                    // home, before every process is killed and the VM exits; the break runs only
                    // if one of these steps throws.
                    Activity pa = ParticularsActivity.activity;
                    if ( pa != null ) {
                        pa.finish();
                    }
                    home.finish();
                    AppUtil.killAllProcesses(home.context);
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // The update task is posted 100 ms ahead before the confirm dialog is dismissed.
                home.handler.postDelayed(new HomeUpdateTask(home,1), 100L);
                home.confirmDialog.dismiss();
                break;
            case 2:
                home.confirmDialog.dismiss();
                break;
            case 4:
                if ( home.isConnected() ) {
                    // While connected, connectionState 2 picks the ad variant of the disconnect
                    // dialog; otherwise the node list opens with the current server type so it can
                    // filter.
                    if ( MyApplication.connectionState == 2 ) {
                        home.showAdDisconnectDialog(1);
                    } else {
                        home.showDisconnectDialog(1);
                    }
                } else {
                    try {
                        Intent intent = new Intent(home.context, NodeListActivity.class);
                        intent.putExtra("server_type", HomeActivity.serverType);
                        home.nodeListLauncher.launch(intent,null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                if ( home.disconnectDialog != null && home.disconnectDialog.isShowing() ) {
                    home.disconnectDialog.dismiss();
                }
                break;
            case 6:
                // Cases 6, 7 and 8 map to server types 0, 1 and 2; a tap on the type already
                // chosen does nothing, and while connected the ad disconnect dialog with code 3 is
                // shown instead of switching.
                if ( HomeActivity.serverType != 0 ) {
                    if ( home.isConnected() ) {
                        home.showAdDisconnectDialog(3);
                    } else {
                        home.switchServerType(0);
                    }
                }
                break;
            case 7:
                if ( HomeActivity.serverType != 1 ) {
                    if ( home.isConnected() ) {
                        home.showAdDisconnectDialog(3);
                    } else {
                        home.switchServerType(1);
                    }
                }
                break;
            case 9:
                if (  home.adDisconnectDialog != null && home.adDisconnectDialog.isShowing() ) {
                    home.adDisconnectDialog.dismiss();
                }
                break;
            case 10:
                home.setModePanelOpen(false);
                break;
            case 0:
                // connectionState 0 starts a connection in mode 0, 1 asks to disconnect, and any
                // other value, such as 2, asks through the ad disconnect dialog.
                int state = MyApplication.connectionState;
                if ( state == 0 ) {
                    home.connect(0);
                } else if ( state == 1 ) {
                    home.showDisconnectDialog(0);
                } else {
                    home.showAdDisconnectDialog(0);
                }
                break;
            case 8:
                if ( HomeActivity.serverType != 2 ) {
                    if ( home.isConnected() ) {
                        home.showAdDisconnectDialog(3);
                    } else {
                        home.switchServerType(2);
                    }
                }
                break;
        }
    }
}
