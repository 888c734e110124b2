package com.vellania.pushsdk.model;

/** 聊天语音: 文件 id、时长(秒)、本地路径、是否未听 */
public class VoiceEntity {
	private long mId;
	private int mFileid;
	private int mLength;
	private String mPath;
	private boolean mNew;

	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}

	public int getFileid() {
		return mFileid;
	}

	public void setFileid(int aFileid) {
		mFileid = aFileid;
	}

	public int getLength() {
		return mLength;
	}

	public void setLength(int aLength) {
		mLength = aLength;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String aPath) {
		mPath = aPath;
	}

	public boolean isNew() {
		return mNew;
	}

	public void setNew(boolean aNew) {
		mNew = aNew;
	}
}
