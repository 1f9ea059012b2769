/*
 * Handles the HTTP response that carries the ad configuration during splash startup. The body has
 * its double quotes stripped, goes through JniManager.decrypt, and is parsed by fastjson into an
 * AdConfig. Each data entry is then re-serialized and routed by its content. An entry containing
 * "global" sets the splash countdown and MyApplication.loadingTime and starts the splash
 * interstitial. One containing "blockNum" registers a banner in MyApplication.bannerAds, and any
 * other entry goes to adManager by place. Every path in both methods writes
 * splashActivity.adConfigState, which the activity shares with the other callbacks here.
 */
package app.events;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.activities.SplashActivity;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.AdConfig;
import com.draterex.chestnutvpn.pojo.AdsData;
import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.pojo.GlobalAd;
import com.draterex.chestnutvpn.pojo.InterAdsData;
import com.draterex.chestnutvpn.pojo.InterstitialAdPojo;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import app.analytics.DefaultCallback;

public class AdConfigCallback extends DefaultCallback {
    public final SplashActivity splashActivity;

    public AdConfigCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure writes 3, the same value used below for every rejected or failed
        // response.
        splashActivity.adConfigState = 3;
    }

    @Override
    public void onResponse(Call call, Response response) {
        AdConfig adConfig;
        GlobalAd global;
        AdsData banner;
        InterAdsData inter;
        int openStayTime;
        String entryJson;
        String[] sceneAndAdId;
        // Collects the adPlace of every entry that carries ads; after the loop, the presence of
        // place 0 alone decides the final adConfigState.
        Set<Integer> places = new HashSet<>();

        // Only a 200 with a body is parsed; any other response is marked 3 and closed in the else
        // branch.
        if (response.code() == 200 && response.body() != null) {
            // Set before parsing, so it stays true even if decryption or parsing later throws.
            splashActivity.adConfigReceived = true;
            try {
                // Every double quote is removed from the raw body before it reaches
                // JniManager.decrypt, and the decrypted text is bound to AdConfig; reading with
                // string() also consumes the body.
                adConfig = JSON.parseObject(JniManager.decrypt(response.body().string().replaceAll("\"", "")), AdConfig.class);
                if (adConfig.getCode() == 200 && !adConfig.getData().isEmpty()) {
                    for (int i = 0; i < adConfig.getData().size(); i++) {
                        // Each entry is turned back into JSON text so its kind can be picked by
                        // substring: "global" is tested first, then "blockNum", and anything else
                        // is read as an interstitial entry, so text containing both words counts
                        // as global.
                        entryJson = JSON.toJSONString(adConfig.getData().get(i));
                        if (entryJson.contains("global")) {
                            global = JSON.parseObject(entryJson, GlobalAd.class);
                            if (global.getGlobal() != null) {
                                openStayTime = global.getGlobal().getOpenStayTime();
                                // Values above 1000 are taken as milliseconds, smaller ones as seconds
                                if (openStayTime > 1000) {
                                    // Example: openStayTime 5000 posts a 5000 ms countdown;
                                    // posting through the handler makes CountdownStarter run on
                                    // the handler's looper instead of this callback's thread.
                                    splashActivity.handler.post(new CountdownStarter(splashActivity, openStayTime != 0 ? openStayTime : 10000));
                                } else {
                                    // Example: 5 becomes 5000 ms, while 0 gives 0 and falls back
                                    // to 10000 ms.
                                    splashActivity.handler.post(new CountdownStarter(splashActivity, openStayTime * 1000L != 0 ? openStayTime * 1000L : 10000));
                                }

                                // Only 1 to 998 seconds are accepted and scaled to milliseconds,
                                // e.g. 4 becomes 4000; 0, negatives and 999 or more fall back to
                                // 3000 ms.
                                if (global.getGlobal().getLoadingTime() > 0 && global.getGlobal().getLoadingTime() < 999) {
                                    MyApplication.loadingTime = global.getGlobal().getLoadingTime() * 1000L;
                                } else {
                                    MyApplication.loadingTime = 3000L;
                                }
                            }
                            if (global.getAds() != null) {
                                places.add(global.getAds().getAdPlace());

                                // This interim value is always overwritten, either by the places
                                // check after the loop or by the catch block.
                                splashActivity.adConfigState = 2;
                                InterstitialAdPojo interstitialAdPojo = global.getAds();
                                String adId = interstitialAdPojo.getAdId();
                                // An id of the form scene+ad is split on the literal plus: part
                                // one becomes the scene id and part two the ad id; extra parts are
                                // dropped, and an id with nothing after the plus yields one
                                // element, so index 1 throws into the catch.
                                if (adId.contains("+")) {
                                    sceneAndAdId = adId.split("\\+");
                                    interstitialAdPojo.setSceneId(sceneAndAdId[0]);
                                    interstitialAdPojo.setAdId(sceneAndAdId[1]);
                                }
                                // Loading starts with the split ids already set on the pojo, and
                                // the "0" event is reported after it.
                                SplashActivity.loadSplashAd(splashActivity, interstitialAdPojo);
                                MyApplication.reporter.reportAdEvent(interstitialAdPojo.getPlatForm(), interstitialAdPojo.getAdPlace(), "0");
                            } else {
                                splashActivity.adConfigState = 3;
                            }
                        } else if (entryJson.contains("blockNum")) {
                            banner = JSON.parseObject(entryJson, AdsData.class);
                            if (banner.getAds() != null) {
                                BannerAdPojo bannerAdPojo = banner.getAds();
                                places.add(bannerAdPojo.getAdPlace());

                                String adId = bannerAdPojo.getAdId();
                                if (adId.contains("+")) {
                                    sceneAndAdId = adId.split("\\+");
                                    bannerAdPojo.setSceneId(sceneAndAdId[0]);
                                    bannerAdPojo.setAdId(sceneAndAdId[1]);
                                }
                                // Banners are keyed by adPlace, so a later entry with the same
                                // place replaces an earlier one.
                                MyApplication.bannerAds.put(bannerAdPojo.getAdPlace(), bannerAdPojo);
                                MyApplication.reporter.reportAdEvent(bannerAdPojo.getPlatForm(), bannerAdPojo.getAdPlace(), "0");
                            }
                        } else {
                            inter = JSON.parseObject(entryJson, InterAdsData.class);
                            if (inter.getAds() != null) {
                                InterstitialAdPojo interstitialAdPojo = inter.getAds();
                                places.add(interstitialAdPojo.getAdPlace());
                                String adId = interstitialAdPojo.getAdId();
                                if (adId.contains("+")) {
                                    sceneAndAdId = adId.split("\\+");
                                    interstitialAdPojo.setSceneId(sceneAndAdId[0]);
                                    interstitialAdPojo.setAdId(sceneAndAdId[1]);
                                }
                                // Places other than 6, 7 and 8 are still counted in places and
                                // reported, but are not handed to adManager.
                                switch (interstitialAdPojo.getAdPlace()) {
                                    case 6: MyApplication.adManager.setPlace6Ad(interstitialAdPojo); break;
                                    case 7: MyApplication.adManager.setPlace7Ad(interstitialAdPojo); break;
                                    case 8: MyApplication.adManager.setPlace8Ad(interstitialAdPojo); break;
                                }

                                MyApplication.reporter.reportAdEvent(interstitialAdPojo.getPlatForm(), interstitialAdPojo.getAdPlace(), "0");
                            }
                        }
                    }
                    // The final state ignores what the global branch wrote: it is 2 only if some
                    // entry of any kind had adPlace 0, for example a banner at place 0 with no
                    // global entry.
                    if (places.contains(0)) {
                        splashActivity.adConfigState = 2;
                    } else {
                        splashActivity.adConfigState = 3;
                    }
                } else {
                    splashActivity.adConfigState = 3;
                }
            } catch (Exception e) {
                e.printStackTrace();
                splashActivity.adConfigState = 3;
            }
        } else {
            splashActivity.adConfigState = 3;
            // This response was never read, so it is closed here.
            response.close();
        }
    }
}
