/* Stand-in for the map SDK's map coordinate: latitude and longitude in degrees. */
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double aLatitude, double aLongitude) {
		latitude = aLatitude;
		longitude = aLongitude;
	}
}
