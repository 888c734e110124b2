package com.vellania.model;

import java.io.Serializable;

/** 店铺的一个赞 */
public class StoreZan implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mZan_id;
	private int mStore_id;
	private long mAddtime;
	private UserBase mAuthor;

	public void setZan_id(int aZanid) {
		mZan_id = aZanid;
	}

	public void setStore_id(int aStoreid) {
		mStore_id = aStoreid;
	}

	public void setAddtime(long aAddtime) {
		mAddtime = aAddtime;
	}

	public void setAuthor(UserBase aAuthor) {
		mAuthor = aAuthor;
	}
}
