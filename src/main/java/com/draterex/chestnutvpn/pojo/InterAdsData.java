/*
 * Wraps a single InterstitialAdPojo under ads, null until setAds runs.
 */
package com.draterex.chestnutvpn.pojo;

public class InterAdsData{

	private InterstitialAdPojo ads;


	public InterstitialAdPojo getAds() {
		return ads;
	}

	public void setAds(InterstitialAdPojo ads) {
		this.ads = ads;
	}
}
