/*
 * Pairs one InterstitialAdPojo with one AppGlobalSetting; either may be null until its setter
 * runs, so readers should check both.
 */
package com.draterex.chestnutvpn.pojo;

public class GlobalAd {

    private InterstitialAdPojo ads;
    private AppGlobalSetting global;

    public InterstitialAdPojo getAds() {
        return ads;
    }

    public AppGlobalSetting getGlobal() {
        return global;
    }

    public void setAds(InterstitialAdPojo ads) {
        this.ads = ads;
    }

    public void setGlobal(AppGlobalSetting global) {
        this.global = global;
    }
}
