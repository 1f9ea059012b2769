/*
 * Wraps a single BannerAdPojo under the field ads, null until setAds is called.
 */
package com.draterex.chestnutvpn.pojo;

public class AdsData{

	private BannerAdPojo ads;

	public BannerAdPojo getAds() {
		return ads;
	}

	public void setAds(BannerAdPojo ads) {
		this.ads = ads;
	}
}
