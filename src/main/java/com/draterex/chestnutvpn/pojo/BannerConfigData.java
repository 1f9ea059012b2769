package com.draterex.chestnutvpn.pojo;

/**
 * Reply envelope of a banner ad config for one place; data is null when the reply has none.
 */
public class BannerConfigData {

    public int code;
    /**
     * Check for null before reading any ad fields.
     */
    public AdsData data;
}
