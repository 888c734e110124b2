/* Stand-in for the map SDK's places-of-a-name query: the name and the city to look in. */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private final String mLocationName;
	private final String mCity;

	public GeocodeQuery(String aLocationName, String aCity) {
		mLocationName = aLocationName;
		mCity = aCity;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public String getCity() {
		return mCity;
	}
}
