package com.vellania.model;

import java.io.Serializable;

/** 店铺的一个头像(及上传者) */
public class StoreLogos implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private Pic mLogo;
	private int mAddtime;
	private UserBase mAuthor;

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public Pic getLogo() {
		return mLogo;
	}

	public void setLogo(Pic aLogo) {
		mLogo = aLogo;
	}

	public void setAddtime(int aAddtime) {
		mAddtime = aAddtime;
	}

	public UserBase getAuthor() {
		return mAuthor;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
