/*
 * Describes one app entry: its icon, display name, package name and a selected flag.
 */
package com.draterex.chestnutvpn.pojo;

import android.graphics.drawable.Drawable;

public class AppPojo {
	private Drawable appIcon;
	private boolean appIsSelect;
	private String appName;
	private String appPkgName;

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppPkgName() {
		return appPkgName;
	}

	public boolean isAppIsSelect() {
		return appIsSelect;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * The flag starts false; this setter is the only way to change it, and isAppIsSelect reads it
	 * back.
	 */
	public void setAppIsSelect(boolean appIsSelect) {
		this.appIsSelect = appIsSelect;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppPkgName(String appPkgName) {
		this.appPkgName = appPkgName;
	}
}
