package com.vellania.pushsdk.model;

/** IM 消息中的群聊: dialogid、dialogname、dialoglogo */
public class DialogEntity {
	private String mId;
	private String mName;
	private HeadImageEntity mHead;

	public DialogEntity() {
	}

	public DialogEntity(String aId, String aName, HeadImageEntity aHead) {
		mId = aId;
		mName = aName;
		mHead = aHead;
	}

	public String getId() {
		return mId;
	}

	public void setId(String aId) {
		mId = aId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public HeadImageEntity getHead() {
		return mHead;
	}

	public void setHead(HeadImageEntity aHead) {
		mHead = aHead;
	}
}
