package com.vellania.model;

import java.io.Serializable;

/** 用户分享的店铺榜单 */
public class ShareStoreRecordBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mContent;
	private Pic mLogo;
	private String mTitle;
	private int mHits;
	private int mZans;
	private int mAddtime;

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}

	public Pic getLogo() {
		return mLogo;
	}

	public void setLogo(Pic aLogo) {
		mLogo = aLogo;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String aTitle) {
		mTitle = aTitle;
	}

	public int getHits() {
		return mHits;
	}

	public void setHits(int aHits) {
		mHits = aHits;
	}

	public int getZans() {
		return mZans;
	}

	public void setZans(int aZans) {
		mZans = aZans;
	}

	public int getAddtime() {
		return mAddtime;
	}

	public void setAddtime(int aAddtime) {
		mAddtime = aAddtime;
	}
}
