package com.vellania.model;

import java.io.Serializable;

/** 消息中心的一条消息内容 */
public class MessageCenterBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private UserBase mUserbase;
	private StoreBase mStorebase;
	private long mTime;
	private String mContent;

	public UserBase getUserbase() {
		return mUserbase;
	}

	public void setUserbase(UserBase aUserbase) {
		mUserbase = aUserbase;
	}

	public StoreBase getStorebase() {
		return mStorebase;
	}

	public void setStorebase(StoreBase aStorebase) {
		mStorebase = aStorebase;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long aTime) {
		mTime = aTime;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}
}
