package com.vellania.model;

import java.io.Serializable;

/** 附近的约饭用户 */
public class NearByUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private UserBase mUser;
	private long mAddtime;
	private long mBirthday;
	private int mDistance;
	private int mSex;
	private String mContent;

	public UserBase getUser() {
		return mUser;
	}

	public void setUser(UserBase aUser) {
		mUser = aUser;
	}

	public long getAddtime() {
		return mAddtime;
	}

	public void setAddtime(long aAddtime) {
		mAddtime = aAddtime;
	}

	public long getBirthday() {
		return mBirthday;
	}

	public void setBirthday(long aBirthday) {
		mBirthday = aBirthday;
	}

	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int aDistance) {
		mDistance = aDistance;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int aSex) {
		mSex = aSex;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}
}
