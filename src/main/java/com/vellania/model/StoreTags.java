package com.vellania.model;

import java.io.Serializable;

/** 店铺的留言标签 */
public class StoreTags implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mContent;
	private String mBackground;
	private UserBase mAuthor;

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

	public String getBackground() {
		return mBackground;
	}

	public void setBackground(String aBackground) {
		mBackground = aBackground;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
