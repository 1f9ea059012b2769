/*
 * Handles the HTTP response that carries the banner ad configuration for HomeActivity. A 200 body
 * has its double quotes stripped, is decrypted through JniManager and parsed by fastjson into
 * BannerConfigData. A usable ad entry is split into scene and ad ids, stored on the activity with
 * setBannerAd and logged with event code "0".
 */
package app.events;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.pojo.BannerConfigData;

import java.io.IOException;
import java.util.Objects;

import app.analytics.DefaultCallback;
import okhttp3.Call;
import okhttp3.Response;

public class BannerConfigCallback extends DefaultCallback {

    public final HomeActivity activity;

    public BannerConfigCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.adNotReady = true;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // adNotReady is set to true before any parsing, so it stays true whatever this response
        // holds; in this document only HomeBannerAdListener.onAdLoaded clears it.
        activity.adNotReady = true;

        if(response.code() == 200 && response.body() != null) {
            try{

                String json = Objects.requireNonNull(response.body()).string();
                // Any exception from reading, decrypting or parsing is caught below and only
                // printed, so the banner stays unset.
                BannerConfigData data = JSON.parseObject(JniManager.decrypt(json.replaceAll("\"", "")), BannerConfigData.class);

                if(data.code == 200 && data.data != null && data.data.getAds() != null) {
                    BannerAdPojo bannerAd = data.data.getAds();
                    if(bannerAd.getAdId() != null) {
                        String adId = bannerAd.getAdId();
                        // The ad id may carry a scene id in the form "sceneId+adId"
                        if(adId.contains("+")) {
                            // Example: "12+34" gives scene id "12" and ad id "34"; the plus is
                            // escaped because split takes a regular expression.
                            String[] ids = adId.split("\\+");
                            bannerAd.setSceneId(ids[0]);
                            bannerAd.setAdId(ids[1]);
                        }
                        activity.setBannerAd(bannerAd);
                        activity.logAdEvent(bannerAd,  "0");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            response.close();
        }
    }
}
