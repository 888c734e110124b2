/* Stand-in for the map SDK's street and house number of an address. */
package com.amap.api.services.geocoder;

public class StreetNumber {
	private final String mStreet;
	private final String mNumber;

	StreetNumber(String aStreet, String aNumber) {
		mStreet = aStreet;
		mNumber = aNumber;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getNumber() {
		return mNumber;
	}
}
