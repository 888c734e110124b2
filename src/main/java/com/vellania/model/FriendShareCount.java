package com.vellania.model;

import java.io.Serializable;

/** 好友的分享数 */
public class FriendShareCount implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mShare_count;
	private String mUser_id;

	public int getShare_count() {
		return mShare_count;
	}

	public void setShare_count(int aSharecount) {
		mShare_count = aSharecount;
	}

	public String getUser_id() {
		return mUser_id;
	}

	public void setUser_id(String aUserid) {
		mUser_id = aUserid;
	}
}
