package com.vellania.model;

import java.io.Serializable;

/** 好友收藏店铺的更新推送 */
public class FriendStoreUpdate implements Serializable {
	private static final long serialVersionUID = 1L;
	private StoreBase mStore;
	private String mUser_id;
	private int mPushtime;

	public StoreBase getStore() {
		return mStore;
	}

	public void setStore(StoreBase aStore) {
		mStore = aStore;
	}

	public String getUser_id() {
		return mUser_id;
	}

	public void setUser_id(String aUserid) {
		mUser_id = aUserid;
	}

	public int getPushtime() {
		return mPushtime;
	}

	public void setPushtime(int aPushtime) {
		mPushtime = aPushtime;
	}
}
