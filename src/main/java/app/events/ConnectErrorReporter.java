/*
 * Reports a failed connection attempt, using the exception and connect mode captured at
 * construction. It logs the error with elapsed time since connectStartTime. It shows a splash
 * dialog only when the home screen is in the foreground, and reports status 2 for the current
 * node's IP. Any exception is printed, and the later steps are skipped.
 */
package app.events;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.HomeActivity;

import app.analytics.SpeedTestReporter;
import app.ui.SplashDialogs;

import java.util.Objects;

public final class ConnectErrorReporter implements Runnable {

    public final Exception exception;

    public final HomeActivity activity;

    public final int connectMode;

    public ConnectErrorReporter(HomeActivity homeActivity, Exception exception, int connectMode) {
        this.activity = homeActivity;
        this.exception = exception;
        this.connectMode = connectMode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HomeActivity homeActivity = this.activity;
        Objects.requireNonNull(homeActivity);
        try {
            // The message is the fixed prefix joined directly to the exception message. A null
            // message appends the text "null".
            SpeedTestReporter.logConnectError(homeActivity.context, homeActivity.reportChannel, HomeActivity.nodeLabel, HomeActivity.connectionState, System.currentTimeMillis() - homeActivity.connectStartTime, "serverConnectingErrorMessage" + exception.getMessage());
            if (!homeActivity.isInBackground()) {
                SplashDialogs.showSplashDialog(homeActivity.context);
            }
            MyApplication.reporter.reportStatus(HomeActivity.currentNode.getIp(), connectMode, 2, System.currentTimeMillis() - homeActivity.connectStartTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
