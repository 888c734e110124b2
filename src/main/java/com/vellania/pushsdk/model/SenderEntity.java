package com.vellania.pushsdk.model;

/** IM 消息的发送者: userid、username、head */
public class SenderEntity {
	private String mUserid;
	private String mUsername;
	private HeadImageEntity mHead;

	public String getUserid() {
		return mUserid;
	}

	public void setUserid(String aUserid) {
		mUserid = aUserid;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String aUsername) {
		mUsername = aUsername;
	}

	public void setHead(HeadImageEntity aHead) {
		mHead = aHead;
	}
}
