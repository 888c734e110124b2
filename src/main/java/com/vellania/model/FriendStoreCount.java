package com.vellania.model;

import java.io.Serializable;

/** 好友的店铺数 */
public class FriendStoreCount implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mCount;
	private String mUser_id;

	public int getCount() {
		return mCount;
	}

	public void setCount(int aCount) {
		mCount = aCount;
	}

	public String getUser_id() {
		return mUser_id;
	}

	public void setUser_id(String aUserid) {
		mUser_id = aUserid;
	}
}
