package com.vellania.model;

import java.io.Serializable;

/** 聊天中分享的网页链接 */
public class WebPagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long mDbid;
	private String mTitle;
	private String mContent;
	private Pic mLogo;
	private String mLinkurl;

	public long getDbid() {
		return mDbid;
	}

	public void setDbid(long aDbid) {
		mDbid = aDbid;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String aTitle) {
		mTitle = aTitle;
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

	public String getLinkurl() {
		return mLinkurl;
	}

	public void setLinkurl(String aLinkurl) {
		mLinkurl = aLinkurl;
	}
}
