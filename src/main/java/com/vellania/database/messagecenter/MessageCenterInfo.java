package com.vellania.database.messagecenter;

import com.vellania.model.MessageCenterBase;

/** 消息中心存储的一条记录(数据库 id 与已读状态) */
public class MessageCenterInfo {
	private long mId;
	private MessageCenterBase mBase;
	private boolean mRead;

	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}

	public MessageCenterBase getBase() {
		return mBase;
	}

	public void setBase(MessageCenterBase aBase) {
		mBase = aBase;
	}

	public boolean isRead() {
		return mRead;
	}

	public void setRead(boolean aRead) {
		mRead = aRead;
	}
}
