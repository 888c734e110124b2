/* Stand-in for the map SDK's camera move factory: move the centre, or set the zoom level. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate changeLatLng(LatLng aTarget) {
		return new CameraUpdate(aTarget, Float.NaN);
	}

	public static CameraUpdate zoomTo(float aZoom) {
		return new CameraUpdate(null, aZoom);
	}
}
