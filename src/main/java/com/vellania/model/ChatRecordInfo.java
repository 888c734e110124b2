package com.vellania.model;

import java.io.Serializable;

/** 一条聊天记录 */
public class ChatRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long mId;
	private long mRecordid;
	private String mSessionid;
	private RECORDTYPE mType;
	private RECORDSTATUS mStatus;
	private int mMid;
	private String mMidStr;
	private String mContent;
	private String mAuthorid;
	private String mName;
	private Pic mAvatar;
	private boolean mIscoming;
	private long mTime;

	/** 存储值见 ChatRecordInfoStorage.getStatus */
	public static enum RECORDSTATUS {
		SUCCESS, RECIVING, FAIL, SENDING
	}

	/** 按 IM 消息类型 1-20 排列, 见 MessageController.getIMType */
	public static enum RECORDTYPE {
		IM_SINGE_TXT, IM_MULTY_TXT, IM_SINGE_VOICE, IM_MULTY_VOICE, IM_SINGE_IMAGE, IM_MULTY_IMAGE,
		IM_SINGLE_SHOPVCARD, IM_MULTY_SHOPVCARD, IM_SINGLE_FRIENDVCARD, IM_MULTY_FRIENDVCARD,
		IM_SINGLE_LOCATION, IM_MULTY_LOCATION, IM_SINGLE_DATECHAT, IM_MULTY_DATECHAT,
		IM_SINGLE_SYSTEM_MSG, IM_MULTY_SYSTEM_MSG, IM_SINGLE_FOODSHARE_MSG, IM_MULTY_FOODSHARE_MSG,
		IM_SINGLE_SHAREURL_MSG, IM_MULTY_SHAREURL_MSG
	}

	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}

	public long getRecordid() {
		return mRecordid;
	}

	public void setRecordid(long aRecordid) {
		mRecordid = aRecordid;
	}

	public String getSessionid() {
		return mSessionid;
	}

	public void setSessionid(String aSessionid) {
		mSessionid = aSessionid;
	}

	public RECORDTYPE getType() {
		return mType;
	}

	public void setType(RECORDTYPE aType) {
		mType = aType;
	}

	public RECORDSTATUS getStatus() {
		return mStatus;
	}

	public void setStatus(RECORDSTATUS aStatus) {
		mStatus = aStatus;
	}

	public int getMid() {
		return mMid;
	}

	public void setMid(int aMid) {
		mMid = aMid;
	}

	public String getMidStr() {
		return mMidStr;
	}

	public void setMidStr(String aMidStr) {
		mMidStr = aMidStr;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}

	public String getAuthorid() {
		return mAuthorid;
	}

	public void setAuthorid(String aAuthorid) {
		mAuthorid = aAuthorid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public Pic getAvatar() {
		return mAvatar;
	}

	public void setAvatar(Pic aAvatar) {
		mAvatar = aAvatar;
	}

	public boolean isIscoming() {
		return mIscoming;
	}

	public void setIscoming(boolean aIscoming) {
		mIscoming = aIscoming;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long aTime) {
		mTime = aTime;
	}
}
