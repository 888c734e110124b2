/*
 * Stand-in for the map SDK's location fix: an android.location.Location that also carries the
 * place it lies in (city, address, area code), filled by LocationManagerProxy
 * from Android's Geocoder.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
	private String mCity;
	private String mAddress;
	private String mAdCode;

	public AMapLocation(Location aLocation) {
		super(aLocation);
	}

	/** Takes the place names from a Geocoder address; Android gives no area code, so the postal code stands in. */
	void setAddress(Address aAddress) {
		mCity = aAddress.getLocality() != null ? aAddress.getLocality() : aAddress.getSubAdminArea();
		mAddress = aAddress.getAddressLine(0);
		mAdCode = aAddress.getPostalCode();
	}

	public String getCity() {
		return mCity;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getAdCode() {
		return mAdCode;
	}
}
