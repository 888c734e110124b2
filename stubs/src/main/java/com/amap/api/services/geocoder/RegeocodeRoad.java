/* Stand-in for the map SDK's road near an address. */
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
	private final String mName;

	RegeocodeRoad(String aName) {
		mName = aName;
	}

	public String getName() {
		return mName;
	}
}
