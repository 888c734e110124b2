/* Stand-in for the map SDK's search coordinate: a latitude/longitude pair. */
package com.amap.api.services.core;

public class LatLonPoint {
	private final double mLatitude;
	private final double mLongitude;

	public LatLonPoint(double aLatitude, double aLongitude) {
		mLatitude = aLatitude;
		mLongitude = aLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
