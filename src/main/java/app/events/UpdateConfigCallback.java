/*
 * Handles the startup config response. The body has its double quotes stripped, is decrypted
 * through JniManager and is parsed into a ResultPojo. Its data sets the update flags in
 * MyApplication and saves the server list, with a priority country when one is given, before
 * calling onConfigReady. It also queues downloads for listed certificates not yet marked
 * downloaded. Network errors, a non-200 HTTP status and parse errors send message 2 to the splash
 * handler. A non-200 inner code, missing data or a missing server list runs SplashTask 2, the exit
 * dialog, on the UI thread.
 */
package app.events;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.SplashActivity;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.ResultPojo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.util.AppPrefs;

public class UpdateConfigCallback implements Callback {
    public final SplashActivity splashActivity;

    public UpdateConfigCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Message 2 is the same signal sent below for a bad HTTP status or a parse failure.
        splashActivity.handler.sendEmptyMessage(2);
    }

    @Override
    public void onResponse(Call call, Response response) {
        ResultPojo resultPojo;

        if (response.code() == 200 && response.body() != null) {
            try {
                resultPojo = JSON.parseObject(JniManager.decrypt(response.body().string().replaceAll("\"", "")), ResultPojo.class);

                if (resultPojo.getCode() == 200 && resultPojo.getData() != null) {
                    if (resultPojo.getData().getUpdate() != null) {
                        try {
                            // Read as two comma-separated flags, e.g. "1,0" enables updates
                            // without forcing one; anything but "1" counts as false, and a value
                            // without a comma throws at index 1 after updateEnabled is already
                            // set.
                            String[] update = resultPojo.getData().getUpdate().split(",");
                            MyApplication.updateEnabled = update[0].equals("1");
                            MyApplication.forceUpdate = update[1].equals("1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (resultPojo.getData().getServerList() != null) {
                        if (resultPojo.getData().getPriorityCountry() != null) {
                            // onConfigReady is called straight from this OkHttp callback thread,
                            // unlike the exit-dialog paths, which go through runOnUiThread.
                            AppPrefs.saveServersWithPriority(splashActivity.context, resultPojo.getData().getServerList(), resultPojo.getData().getPriorityCountry());
                        } else {
                            AppPrefs.saveServers(splashActivity.context, resultPojo.getData().getServerList());
                        }
                        splashActivity.onConfigReady();
                    } else {
                        splashActivity.runOnUiThread(new SplashTask(splashActivity, 2));
                    }

                    // Certificates are checked after onConfigReady or the exit dialog has been
                    // triggered, so downloads still start when the server list was missing.
                    if (resultPojo.getData().getCertificateList() != null) {
                        for (String id: resultPojo.getData().getCertificateList()) {
                            // Certificates bundled with the app are never downloaded
                            switch (id) {
                                case "chestnutvpn.ovpn_1" : {
                                    break;
                                }
                                case "rubikvpn.ovpn_1" : {
                                    break;
                                }
                                case "whooshvpn.ovpn_1" : {
                                    break;
                                }
                                case "v_001_20211124.ovpn_1" : {
                                    break;
                                } default: {
                                    boolean downloaded;
                                    try {
                                        // A certificate is treated as downloaded once a true flag
                                        // is saved under its id plus "_downloaded".
                                        downloaded = AppPrefs.getPrefs(splashActivity.context).getBoolean(id + "_downloaded", false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        downloaded = false;
                                    }
                                    if (!downloaded) {
                                        // Each missing certificate gets its own request on the
                                        // shared httpClient, and nothing here waits for those
                                        // downloads to finish.
                                        SplashActivity.downloadCertificate(splashActivity, splashActivity.httpClient, id);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    splashActivity.runOnUiThread(new SplashTask(splashActivity, 2));
                }
            } catch (Exception parseEx) {
                // Any exception in the block, including one thrown by onConfigReady or while
                // starting a download, sends message 2, even if the servers were already saved.
                splashActivity.handler.sendEmptyMessage(2);
            }
        } else {
            // The unread response is closed before the failure is signalled.
            response.close();
            splashActivity.handler.sendEmptyMessage(2);
        }
    }
}
