package com.vellania.share.send;

/** 分享对话框中的一个目标(微信、朋友圈、短信…)及是否选中 */
public class SendShareItem {
	private SendShareType mType;
	private boolean mIscheck;

	public SendShareType getType() {
		return mType;
	}

	public void setType(SendShareType aType) {
		mType = aType;
	}

	public boolean isIscheck() {
		return mIscheck;
	}

	public void setIscheck(boolean aIscheck) {
		mIscheck = aIscheck;
	}
}
