/*
 * Stand-in for the map SDK's point of interest: id, position, title, snippet and the area names,
 * made from an Android Geocoder Address (see fromAddress) or by the app. Parcelable, as the app
 * passes it in an Intent.
 */
package com.amap.api.services.core;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String mId;
	private final LatLonPoint mLatLonPoint;
	private final String mTitle;
	private final String mSnippet;
	private String mAdCode;
	private String mAdName;
	private String mCityCode;
	private String mCityName;
	private String mProvinceName;

	public PoiItem(String aId, LatLonPoint aLatLonPoint, String aTitle, String aSnippet) {
		mId = aId;
		mLatLonPoint = aLatLonPoint;
		mTitle = aTitle;
		mSnippet = aSnippet;
	}

	/** Android gives no area codes: the postal code stands in for both. */
	public static PoiItem fromAddress(Address aAddress) {
		String tLine = aAddress.getAddressLine(0);
		PoiItem t = new PoiItem(aAddress.getFeatureName(), new LatLonPoint(aAddress.getLatitude(), aAddress.getLongitude()),
				aAddress.getFeatureName() != null ? aAddress.getFeatureName() : tLine,
				aAddress.getThoroughfare() != null ? aAddress.getThoroughfare() : tLine);
		t.mAdCode = aAddress.getPostalCode();
		t.mCityCode = aAddress.getPostalCode();
		t.mAdName = aAddress.getSubLocality();
		t.mCityName = aAddress.getLocality() != null ? aAddress.getLocality() : aAddress.getSubAdminArea();
		t.mProvinceName = aAddress.getAdminArea();
		return t;
	}

	public LatLonPoint getLatLonPoint() {
		return mLatLonPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public String getAdName() {
		return mAdName;
	}

	public String getCityName() {
		return mCityName;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public void setAdCode(String aAdCode) {
		mAdCode = aAdCode;
	}

	public void setAdName(String aAdName) {
		mAdName = aAdName;
	}

	public void setCityCode(String aCityCode) {
		mCityCode = aCityCode;
	}

	public void setCityName(String aCityName) {
		mCityName = aCityName;
	}

	public void setProvinceName(String aProvinceName) {
		mProvinceName = aProvinceName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel aDest, int aFlags) {
		aDest.writeString(mId);
		aDest.writeDouble(mLatLonPoint.getLatitude());
		aDest.writeDouble(mLatLonPoint.getLongitude());
		aDest.writeString(mTitle);
		aDest.writeString(mSnippet);
		aDest.writeString(mAdCode);
		aDest.writeString(mAdName);
		aDest.writeString(mCityCode);
		aDest.writeString(mCityName);
		aDest.writeString(mProvinceName);
	}

	public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel aIn) {
			PoiItem t = new PoiItem(aIn.readString(), new LatLonPoint(aIn.readDouble(), aIn.readDouble()), aIn.readString(), aIn.readString());
			t.mAdCode = aIn.readString();
			t.mAdName = aIn.readString();
			t.mCityCode = aIn.readString();
			t.mCityName = aIn.readString();
			t.mProvinceName = aIn.readString();
			return t;
		}

		@Override
		public PoiItem[] newArray(int aSize) {
			return new PoiItem[aSize];
		}
	};
}
