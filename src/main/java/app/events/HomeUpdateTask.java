/*
 * Runs one of several home-screen actions chosen by mode: showing the splash dialog, quitting the
 * process, reconnecting, driving the connecting and disconnected screens, and starting latency
 * tests. Mode 3 resets activity.connectProgress and starts activity.progressTimer with a
 * StatusPollTask. Any unlisted mode then advances connectProgress by one per run and finishes the
 * connection at 100, while mode 8 resets both. Modes 4 and 7 gather nodes and hand each one to a
 * PingTask on activity.pingExecutor. Those tasks share one counter and one first-ping holder, so
 * SpeedResultTask can tell when the batch is done.
 */
package app.events;

import android.view.View;

import app.ui.SplashDialogs;
import app.util.AppPrefs;
import app.util.AppUtil;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class HomeUpdateTask implements Runnable {
    /**
     * Chooses the branch in run: 0 to 8 select a case, and every other value advances the
     * connecting progress.
     */
    public final int mode;
    public final HomeActivity activity;

    public HomeUpdateTask(final HomeActivity homeActivity, final int mode) {
        this.mode = mode;
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The splash dialog is skipped once the activity is closing.
                if (!activity.isClosing()) {
                    SplashDialogs.showSplashDialog(activity.context);
                }

                break;
            }
            case 1: {
                try {
                    // The activity is finished and other processes are killed before System.exit
                    // ends this one; exit does not return, so the break is reached only if a step
                    // throws.
                    activity.finish();
                    AppUtil.killAllProcesses(activity.context);
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                try {
                    // Reconnection happens only while the dialog is up, and reconnect(2) runs
                    // before the dismissal; with no dialog or a hidden one, nothing is done.
                    if (activity.dialog != null && activity.dialog.isShowing()) {
                        activity.reconnect(2);
                        activity.dialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                activity.binding.statusText
                        .setText("Connecting...");
                activity.binding.connectIcon.setVisibility(View.INVISIBLE);
                activity.binding.idleImage.setVisibility(View.INVISIBLE);
                activity.binding.idleHint.setVisibility(View.INVISIBLE);
                // Progress restarts at 0, so the default branch counts up from 0% to 100%.
                activity.connectProgress = 0;
                activity.binding.progressText
                        .setText(activity.connectProgress + "%");
                activity.binding.progressText.setVisibility(View.VISIBLE);
                try {
                    // Any earlier timer is cancelled first so two poll tasks never run at once,
                    // and a new Timer is made because a cancelled Timer refuses new tasks.
                    if (activity.progressTimer != null) {
                        activity.progressTimer
                                .cancel();
                        activity.progressTimer = null;
                    }
                    activity.progressTimer = new Timer();
                    TimerTask pollTask = new StatusPollTask(activity);
                    // The first poll comes after 50 ms, then one every 75 ms until the timer is
                    // cancelled.
                    activity.progressTimer.schedule(
                            pollTask, 50L, 75L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.binding.loadingAnimation.setVisibility(View.VISIBLE);
                activity.binding.connectingHint.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                // Ping every node of the priority servers
                ArrayList<ServerPojo> servers = new ArrayList<>(
                        AppPrefs.getAppPriorityServers(activity.context));
                // startTime and firstPing are shared by every PingTask of this batch;
                // SpeedResultTask fills firstPing with the delay to the first reply.
                final long startTime = System.currentTimeMillis();
                final long[] firstPing = {0};
                // With no priority servers, no ping is started and no result is stored.
                if (!servers.isEmpty()) {
                    ArrayList<NodePojo> nodes = new ArrayList<>();
                    for (ServerPojo pojo : servers) {
                        nodes.addAll(pojo.useServerList);
                    }
                    // One counter serves the whole batch: each result increments it, and the
                    // result that brings it to nodes.size() finishes the batch, so with 3 nodes
                    // the third reply sees 3 and sorts and stores.
                    final int[] counter = {0};
                    for (NodePojo node : nodes) {
                        // Mode 1 here makes PingTask post SpeedResultTask in mode 0, which stores
                        // results under the priority keys.
                        activity.pingExecutor.execute(
                                new PingTask(activity, node, counter, firstPing, startTime,
                                        nodes, 1));
                    }
                }
                break;
            }
            case 5: {
                // Same action as mode 0.
                if (!activity.isClosing()) {
                    SplashDialogs.showSplashDialog(activity.context);
                }
                break;
            }
            case 6: {
                // Reapplies the proc type held in the static HomeActivity.selectedProcType.
                activity.selectProcType(HomeActivity.selectedProcType);
                break;
            }
            case 7: {
                // Ping every node of the regular servers
                ArrayList<ServerPojo> servers = new ArrayList<>(
                        AppPrefs.getServersByType(activity.context, 0));
                final long startTime = System.currentTimeMillis();
                final long[] firstPing = {0};
                if (!servers.isEmpty()) {
                    ArrayList<NodePojo> nodes = new ArrayList<>();
                    for (ServerPojo pojo : servers) {
                        nodes.addAll(pojo.useServerList);
                    }
                    final int[] counter = {0};
                    for (NodePojo node : nodes) {
                        // Mode 0 here makes PingTask post SpeedResultTask's default branch, which
                        // stores results under the server keys.
                        activity.pingExecutor.execute(
                                new PingTask(activity, node, counter, firstPing, startTime,
                                        nodes, 0));
                    }
                }
                break;
            }
            case 8: {
                // Restores the idle, disconnected screen and stops the progress timer, so the
                // percentage cannot advance again.
                try {
                    activity.binding.successAnimation
                            .setVisibility(View.INVISIBLE);
                    activity.binding.idleImage.setVisibility(View.VISIBLE);
                    activity.binding.progressText.setVisibility(View.INVISIBLE);
                    activity.binding.idleHint.setVisibility(View.VISIBLE);
                    activity.binding.loadingAnimation.setVisibility(View.INVISIBLE);
                    activity.binding.connectingHint
                            .setVisibility(View.INVISIBLE);
                    activity.binding.statusText
                            .setText(activity.context.getString(R.string.disconnected));
                    activity.binding.connectIcon.setVisibility(View.VISIBLE);
                    activity.connectProgress = 0;
                    if (activity.progressTimer != null) {
                        activity.progressTimer
                                .cancel();
                        activity.progressTimer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // This branch advances only while the percentage is visible, so runs after mode 8
            // hides it change nothing; each run adds 1, so from 0 it takes 100 runs to reach 100,
            // and the run after that ends the connection.
            default: {
                // Advance the connecting percentage until it reaches 100
                if (activity.binding.progressText
                        .getVisibility() == View.VISIBLE) {
                    if (activity.connectProgress >= 100) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.cancel();
                        }
                        activity.binding.statusText
                                .setText("Connected");
                        activity.binding.progressText
                                .setVisibility(View.INVISIBLE);
                        // Message 1 goes to the activity handler before any ad work.
                        activity.handler.sendEmptyMessage(1);
                        if (MyApplication.adsEnabled) {
                            // In ad mode 2, the exit ad is shown when it is ready; if it is absent
                            // or not ready, a new ad is requested and the connected state is set
                            // at once, and if anything throws, the connected state is still set.
                            if (MyApplication.adMode == 2) {
                                try {
                                    if (MyApplication.adManager.exitAd == null) {
                                        activity.requestAd(null);
                                        activity.setConnectedState(true);
                                    } else if (MyApplication.adManager.exitAd
                                            .isInterstitialReady()) {
                                        MyApplication.adManager.exitAd
                                                .showAd(HomeActivity.instance);
                                    } else {
                                        activity.requestAd(null);
                                        activity.setConnectedState(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    activity.setConnectedState(true);
                                }
                            }
                        }
                    } else {
                        activity.connectProgress++;
                        activity.binding.progressText
                                .setText(activity.connectProgress + "%");
                    }
                }
                break;
            }
        }
    }
}
