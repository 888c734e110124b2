package com.vellania.pushsdk.model;

import com.vellania.model.Pic;

/** IM 消息中转发的分享: shopname、shareid、image、content */
public class ShareForwardEntity {
	private long mId;
	private String mShareid;
	private String mShopname;
	private String mContent;
	private Pic mPic;

	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}

	public String getShareid() {
		return mShareid;
	}

	public void setShareid(String aShareid) {
		mShareid = aShareid;
	}

	public String getShopname() {
		return mShopname;
	}

	public void setShopname(String aShopname) {
		mShopname = aShopname;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}

	public Pic getPic() {
		return mPic;
	}

	public void setPic(Pic aPic) {
		mPic = aPic;
	}
}
