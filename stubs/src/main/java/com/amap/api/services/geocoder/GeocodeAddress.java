/* Stand-in for the map SDK's place found for a name, taken from an Android Geocoder Address. */
package com.amap.api.services.geocoder;

import android.location.Address;

public class GeocodeAddress {
	private final Address mAddress;

	GeocodeAddress(Address aAddress) {
		mAddress = aAddress;
	}

	public String getCity() {
		return mAddress.getLocality() != null ? mAddress.getLocality() : mAddress.getSubAdminArea();
	}
}
