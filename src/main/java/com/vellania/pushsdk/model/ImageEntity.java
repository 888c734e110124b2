package com.vellania.pushsdk.model;

/** 聊天图片: 文件 id、尺寸、地址、本地路径与上传进度 */
public class ImageEntity {
	private long mId;
	private String mFileid;
	private int mWidth;
	private int mHeight;
	private String mUrl;
	private String mOrginalurl;
	private String mPath;
	private String mProgress;

	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}

	public String getFileid() {
		return mFileid;
	}

	public void setFileid(String aFileid) {
		mFileid = aFileid;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int aWidth) {
		mWidth = aWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int aHeight) {
		mHeight = aHeight;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String aUrl) {
		mUrl = aUrl;
	}

	public String getOrginalurl() {
		return mOrginalurl;
	}

	public void setOrginalurl(String aOrginalurl) {
		mOrginalurl = aOrginalurl;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String aPath) {
		mPath = aPath;
	}

	public String getProgress() {
		return mProgress;
	}

	public void setProgress(String aProgress) {
		mProgress = aProgress;
	}
}
