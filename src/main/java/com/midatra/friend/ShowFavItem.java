package com.midatra.friend;

import com.vellania.model.UserBase;

/** 收藏店铺的一个用户 */
public class ShowFavItem {
	private int mId;
	private int mAddtime;
	private UserBase mAuthor;

	public void setId(int aId) {
		mId = aId;
	}

	public void setAddtime(int aAddtime) {
		mAddtime = aAddtime;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
