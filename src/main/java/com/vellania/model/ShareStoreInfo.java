package com.vellania.model;

import java.io.Serializable;

/** 分享内容中提到的店铺 */
public class ShareStoreInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mStoreid;
	private String mStorename;

	public int getStoreid() {
		return mStoreid;
	}

	public void setStoreid(int aStoreid) {
		mStoreid = aStoreid;
	}

	public String getStorename() {
		return mStorename;
	}

	public void setStorename(String aStorename) {
		mStorename = aStorename;
	}
}
