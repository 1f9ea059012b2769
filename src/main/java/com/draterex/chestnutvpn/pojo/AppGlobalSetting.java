/*
 * Carries three integer settings with plain getters and setters; each reads 0 until set, and
 * nothing checks ranges, so negative values pass through unchanged.
 */
package com.draterex.chestnutvpn.pojo;

public class AppGlobalSetting {

	private int loadingTime;
	private int network;
	private int openStayTime;

	public int getLoadingTime() {
		return loadingTime;
	}

	public int getNetwork() {
		return network;
	}

	public int getOpenStayTime() {
		return openStayTime;
	}

	public void setLoadingTime(int loadingTime) {
		this.loadingTime = loadingTime;
	}

	public void setNetwork(int network) {
		this.network = network;
	}

	public void setOpenStayTime(int openStayTime) {
		this.openStayTime = openStayTime;
	}
}
