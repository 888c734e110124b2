package com.vellania.pushsdk.model;

/** IM 消息中的位置: address、imageurl、latitude、longitude */
public class LocationEntity {
	private String mAddress;
	private String mImageurl;
	private String mLatitude;
	private String mLongitude;

	public String getAddress() {
		return mAddress;
	}

	public String getImageurl() {
		return mImageurl;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}
}
