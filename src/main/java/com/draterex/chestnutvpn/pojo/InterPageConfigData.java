package com.draterex.chestnutvpn.pojo;

/**
 * Reply envelope of an interstitial ad config for one place; data is null when the reply has none.
 */
public class InterPageConfigData {

    public int code;
    /**
     * Check for null before reading any ad fields.
     */
    public InterAdsData data;
}
