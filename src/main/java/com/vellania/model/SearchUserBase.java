package com.vellania.model;

import java.io.Serializable;

/** 搜索用户的结果; keytype 1 按用户号匹配, 2 按手机号匹配 */
public class SearchUserBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mType;
	private int mFavstoretotal;
	private int mKeytype;
	private boolean mIsfriend;
	private String mNumber;
	private String mName;
	private UserBase mUserbase;

	public int getType() {
		return mType;
	}

	public void setType(int aType) {
		mType = aType;
	}

	public int getFavstoretotal() {
		return mFavstoretotal;
	}

	public void setFavstoretotal(int aFavstoretotal) {
		mFavstoretotal = aFavstoretotal;
	}

	public int getKeytype() {
		return mKeytype;
	}

	public void setKeytype(int aKeytype) {
		mKeytype = aKeytype;
	}

	public boolean isIsfriend() {
		return mIsfriend;
	}

	public void setIsfriend(boolean aIsfriend) {
		mIsfriend = aIsfriend;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String aNumber) {
		mNumber = aNumber;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public UserBase getUserbase() {
		return mUserbase;
	}

	public void setUserbase(UserBase aUserbase) {
		mUserbase = aUserbase;
	}
}
