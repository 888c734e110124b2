package com.vellania.model;

import java.io.Serializable;

/** 店铺的 wifi 标签 */
public class StoreWifiTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mWifi;
	private String mWifiPwd;
	private int mAddtime;
	private String mBackground;
	private UserBase mAuthor;

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public String getWifi() {
		return mWifi;
	}

	public void setWifi(String aWifi) {
		mWifi = aWifi;
	}

	public String getWifiPwd() {
		return mWifiPwd;
	}

	public void setWifiPwd(String aWifiPwd) {
		mWifiPwd = aWifiPwd;
	}

	public void setAddtime(int aAddtime) {
		mAddtime = aAddtime;
	}

	public void setBackground(String aBackground) {
		mBackground = aBackground;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
