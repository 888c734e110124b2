package com.vellania.model;

import java.io.Serializable;

/** 城市: id、名称与拼音 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mCity;
	private String mPinyin;

	public String getId() {
		return mId;
	}

	public void setId(String aId) {
		mId = aId;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String aCity) {
		mCity = aCity;
	}

	public String getPinyin() {
		return mPinyin;
	}

	public void setPinyin(String aPinyin) {
		mPinyin = aPinyin;
	}
}
