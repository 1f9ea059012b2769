/*
 * Describes an interstitial ad entry as plain fields with getters and setters; ints read 0 and
 * strings null until set, and nothing is validated.
 */
package com.draterex.chestnutvpn.pojo;

public class InterstitialAdPojo {

	private String adId;
	private int adType;
	private int adPlace;
	private String platForm;
	private String adName;
	private String sceneId;
	/**
	 * retryTime is the only field not also in BannerAdPojo; it is a plain int, so nothing here
	 * stops it from being zero or negative.
	 */
	private int retryTime;

	public String getAdId() {
		return adId;
	}

	public int getAdType() {
		return adType;
	}

	public int getAdPlace() {
		return adPlace;
	}

	public String getPlatForm() {
		return platForm;
	}

	public String getAdName() {
		return adName;
	}

	public String getSceneId() {
		return sceneId;
	}

	public int getRetryTime() {
		return retryTime;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setAdPlace(int adPlace) {
		this.adPlace = adPlace;
	}

	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}
}
