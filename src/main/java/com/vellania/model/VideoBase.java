package com.vellania.model;

import java.io.Serializable;

/** 分享中的视频 */
public class VideoBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mVid;
	private String mVurl;

	public int getVid() {
		return mVid;
	}

	public void setVid(int aVid) {
		mVid = aVid;
	}

	public String getVurl() {
		return mVurl;
	}

	public void setVurl(String aVurl) {
		mVurl = aVurl;
	}
}
