/* Stand-in for the map SDK's typing suggestion: a place name and its district, from an Android Geocoder Address. */
package com.amap.api.services.help;

import android.location.Address;

public class Tip {
	private final String mName;
	private final String mDistrict;

	Tip(Address aAddress) {
		mName = aAddress.getFeatureName() != null ? aAddress.getFeatureName() : aAddress.getAddressLine(0);
		String tCity = aAddress.getLocality() != null ? aAddress.getLocality() : "";
		mDistrict = tCity + (aAddress.getSubLocality() != null ? aAddress.getSubLocality() : "");
	}

	public String getName() {
		return mName;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
