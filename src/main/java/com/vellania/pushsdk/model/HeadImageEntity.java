package com.vellania.pushsdk.model;

/** IM 消息中的头像: pic_id 与 pic_url */
public class HeadImageEntity {
	private String mId;
	private String mUrl;

	public HeadImageEntity(String aId, String aUrl) {
		mId = aId;
		mUrl = aUrl;
	}

	public String getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}
}
