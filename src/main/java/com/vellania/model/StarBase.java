package com.vellania.model;

import java.io.Serializable;

/** 店铺的一条评价 */
public class StarBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private int mStar;
	private String mContent;
	private long mAddtime;
	private UserBase mAuthor;

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public int getStar() {
		return mStar;
	}

	public void setStar(int aStar) {
		mStar = aStar;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String aContent) {
		mContent = aContent;
	}

	public long getAddtime() {
		return mAddtime;
	}

	public void setAddtime(long aAddtime) {
		mAddtime = aAddtime;
	}

	public UserBase getAuthor() {
		return mAuthor;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
