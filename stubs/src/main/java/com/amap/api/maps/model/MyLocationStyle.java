/* Stand-in for the map SDK's look of the my-location dot: its icon. */
package com.amap.api.maps.model;

public class MyLocationStyle {
	private BitmapDescriptor mIcon = null;

	public MyLocationStyle myLocationIcon(BitmapDescriptor aIcon) {
		mIcon = aIcon;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return mIcon;
	}
}
