/*
 * Handles the HTTP response for the banner configuration. A 200 body has its double quotes
 * removed, is decrypted by JniManager and parsed with fastjson into BannerConfigData. When the
 * data has code 200 and a non-null ad id, the ad config goes to menu.loadBanner and is reported
 * with code "0". Failed requests, other statuses and bad payloads leave the banner untouched.
 */
package app.ui;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.pojo.BannerConfigData;
import com.draterex.chestnutvpn.ui.MenuPopupWindow;

import java.io.IOException;

import app.analytics.DefaultCallback;
import okhttp3.Call;
import okhttp3.Response;

public class BannerConfigCallback extends DefaultCallback {
    public final MenuPopupWindow menu;

    public BannerConfigCallback(MenuPopupWindow menu) {
        super();
        this.menu = menu;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Failures are ignored
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.code() == 200 && response.body() != null) {
            String body = response.body().string();
            try {
                BannerConfigData data = JSON.parseObject(JniManager.decrypt(body.replaceAll("\"", "")), BannerConfigData.class);
                // The checks run in order, so a null data, ads or ad id ends handling before any
                // link is dereferenced.
                if (data.code == 200 && data.data != null && data.data.getAds() != null && data.data.getAds().getAdId() != null) {
                    BannerAdPojo adBannerPojo = data.data.getAds();
                    String adId = adBannerPojo.getAdId();
                    // An id of the form "scene+ad" carries both the scene id and the ad id
                    if (adId.contains("+")) {
                        // The plus sign is escaped because split takes a regex: "12+34" gives
                        // scene "12" and ad "34". With nothing after the plus, split returns one
                        // element, and split[1] throws into the catch below.
                        String[] split = adId.split("\\+");
                        adBannerPojo.setSceneId(split[0]);
                        adBannerPojo.setAdId(split[1]);
                    }
                    this.menu.loadBanner(adBannerPojo);
                    this.menu.reportAdEvent(adBannerPojo, "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only this branch closes the response; the success branch reads the body with
            // string().
            response.close();
        }
    }
}
