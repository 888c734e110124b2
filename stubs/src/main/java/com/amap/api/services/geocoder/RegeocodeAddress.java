/*
 * Stand-in for the map SDK's structured address, taken from an Android Geocoder Address:
 * formatted address, province, city, district, street and number, roads and area codes
 * (Android gives no area codes, so the postal code stands in).
 */
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
	private final Address mAddress;
	private final StreetNumber mStreetNumber;
	private final List<RegeocodeRoad> mRoads = new ArrayList<RegeocodeRoad>();

	RegeocodeAddress(Address aAddress) {
		mAddress = aAddress;
		mStreetNumber = new StreetNumber(aAddress.getThoroughfare(), aAddress.getSubThoroughfare());
		if (aAddress.getThoroughfare() != null) {
			mRoads.add(new RegeocodeRoad(aAddress.getThoroughfare()));
		}
	}

	public String getFormatAddress() {
		StringBuilder t = new StringBuilder();
		for (int i = 0; i <= mAddress.getMaxAddressLineIndex(); i++) {
			t.append(i > 0 ? " " : "").append(mAddress.getAddressLine(i));
		}
		return t.toString();
	}

	public String getProvince() {
		return mAddress.getAdminArea();
	}

	public String getCity() {
		return mAddress.getLocality() != null ? mAddress.getLocality() : mAddress.getSubAdminArea();
	}

	public String getDistrict() {
		return mAddress.getSubLocality();
	}

	public String getAdCode() {
		return mAddress.getPostalCode();
	}

	public String getCityCode() {
		return mAddress.getPostalCode();
	}

	public StreetNumber getStreetNumber() {
		return mStreetNumber;
	}

	public List<RegeocodeRoad> getRoads() {
		return mRoads;
	}
}
