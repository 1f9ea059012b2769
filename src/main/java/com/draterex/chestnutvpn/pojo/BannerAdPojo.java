/*
 * Describes a banner ad entry as plain fields with getters and setters; numeric fields read 0 and
 * strings null until set, and no setter validates its input.
 */
package com.draterex.chestnutvpn.pojo;

public class BannerAdPojo {

    /**
     * The first six fields match InterstitialAdPojo by name and type, but the two classes share no
     * supertype, so code handling both must treat each on its own.
     */
    private String adId;
    private int adType;
    private int adPlace;
    private String platForm;
    private String adName;
    private String sceneId;
    /**
     * The four int fields from weight to high are extra to this class and have no counterpart in
     * InterstitialAdPojo.
     */
    private int weight;
    private int blockNum;
    private int blockMill;
    private int high;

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

    public int getWeight() {
        return weight;
    }

    public int getBlockNum() {
        return blockNum;
    }

    public int getBlockMill() {
        return blockMill;
    }

    public int getHigh() {
        return high;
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

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public void setBlockMill(int blockMill) {
        this.blockMill = blockMill;
    }

    public void setHigh(int high) {
        this.high = high;
    }
}
