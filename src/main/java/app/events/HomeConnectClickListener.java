/*
 * Handles the confirm button of the disconnect dialogs, ending the VPN session, reporting it and
 * returning the home screen to its disconnected state. Mode 0 serves a plain connection and
 * dismisses disconnectDialog; every other mode serves an ad connection, may show an exit ad first
 * and dismisses adDisconnectDialog.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.HomeActivity;

import app.reporting.ServerReportTask;
import app.util.AppPrefs;
import ads.ExitAdCallback;
import com.draterex.chestnutvpn.service.core.VpnDisconnector;

public final class HomeConnectClickListener implements View.OnClickListener {
	public final HomeActivity home;
	public final int mode;
	public final int connectMode;
	
	public HomeConnectClickListener(HomeActivity home, int connectMode, int mode) {
		this.mode = mode;
		this.home = home;
		this.connectMode = connectMode;
	}
	
	@Override
	public final void onClick(View view) {
		switch ( mode ) {
			case 0:
				// The tunnel is stopped only if still connected, but onDisconnected and both
				// reports run either way.
				if ( home.isConnected() ) {
					try {
						VpnDisconnector.disconnect();
						MyApplication.connectionState = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				home.onDisconnected();
				// Status 4 is sent with the session length, taken as now minus connectStartTime,
				// for the current node's IP.
				MyApplication.reporter.reportStatus(HomeActivity.currentNode.getIp(), connectMode, 4, System.currentTimeMillis()-home.connectStartTime);
				app.analytics.SpeedTestReporter.logDisconnect(home.context,home.connectedServer,HomeActivity.serverType,System.currentTimeMillis()-home.connectStartTime);
				if ( home.disconnectDialog != null && home.disconnectDialog.isShowing() )
					home.disconnectDialog.dismiss();
				break;
			default:
				// The exit ad is tried when either the state is 2 or the adConnection flag is set,
				// and a failure there does not stop the disconnect below.
				if ( MyApplication.connectionState == 2 || MyApplication.adConnection ) {
                    try {
                        // the exit ad is shown at most once every five minutes
                        if ( System.currentTimeMillis() - AppPrefs.getPrefs(MyApplication.context)
                                .getLong("exit_ad_time", 0L) > 300000L ) {
                            ExitAdCallback exitAd = MyApplication.adManager.exitAd;
                            if ( exitAd != null )
                                exitAd.showAd(HomeActivity.instance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				try {
					VpnDisconnector.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
                // The report runs before both state flags are cleared, so a connected session is
                // reported as a session; then the UI is updated.
                new ServerReportTask(home,connectMode).run();
				// Both flags are reset together so later checks of state 2 or adConnection no
				// longer see an ad session.
				MyApplication.connectionState = 0;
				MyApplication.adConnection = false;
				home.onDisconnected();
				if ( home.adDisconnectDialog != null && home.adDisconnectDialog.isShowing() ) {
					home.adDisconnectDialog.dismiss();
				}
				break;
		}
	}
}
