package com.vellania.model;

import java.io.Serializable;

/** 网络图片搜索结果的一张图片 */
public class NetImageBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mSmall;
	private String mMiddle;
	private String mLarge;
	private String mWidth;
	private String mHeight;
	private String mOffset;
	private String mType;

	public String getSmall() {
		return mSmall;
	}

	public void setSmall(String aSmall) {
		mSmall = aSmall;
	}

	public void setMiddle(String aMiddle) {
		mMiddle = aMiddle;
	}

	public String getLarge() {
		return mLarge;
	}

	public void setLarge(String aLarge) {
		mLarge = aLarge;
	}

	public void setWidth(String aWidth) {
		mWidth = aWidth;
	}

	public void setHeight(String aHeight) {
		mHeight = aHeight;
	}

	public String getOffset() {
		return mOffset;
	}

	public void setOffset(String aOffset) {
		mOffset = aOffset;
	}

	public void setType(String aType) {
		mType = aType;
	}
}
