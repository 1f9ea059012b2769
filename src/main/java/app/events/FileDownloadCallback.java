/*
 * Handles the download response for one certificate. The body has its double quotes stripped, is
 * decrypted through JniManager and is parsed into a FilePojo. When the code is 200 and data is
 * present, the data string is stored through AppPrefs.saveString under the file name given at
 * construction. Any exception is only printed, so nothing is stored in that case.
 */
package app.events;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.SplashActivity;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.FilePojo;

import okhttp3.Call;
import okhttp3.Response;

import app.analytics.DefaultCallback;
import app.util.AppPrefs;

/**
 * Saves a downloaded certificate under its file name; saveString also sets the downloaded flag that
 * UpdateConfigCallback reads back.
 */
public class FileDownloadCallback extends DefaultCallback {
    public final SplashActivity splashActivity;
    public final String fileName;

    public FileDownloadCallback(SplashActivity splashActivity, String fileName) {
        this.splashActivity = splashActivity;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // No HTTP status or null-body check comes first; a missing body throws and lands in
            // the catch.
            FilePojo filePojo = JSON.parseObject(JniManager.decrypt(response.body().string().replaceAll("\"", "")), FilePojo.class);
            if (filePojo.getCode() == 200 && filePojo.getData() != null) {
                AppPrefs.saveString(splashActivity.context, fileName, filePojo.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
