/* Stand-in for the map SDK's address-of-a-position query: the point, a radius and a coordinate type (Geocoder takes the nearest address, so only the point is used). */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint mPoint;

	public RegeocodeQuery(LatLonPoint aPoint, float aRadius, String aLatLonType) {
		mPoint = aPoint;
	}

	public LatLonPoint getPoint() {
		return mPoint;
	}
}
