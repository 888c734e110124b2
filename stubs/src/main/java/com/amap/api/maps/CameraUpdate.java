/* Stand-in for the map SDK's camera move: a new centre, a new zoom level, or both (NaN keeps the zoom). */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng mTarget;
	final float mZoom;

	CameraUpdate(LatLng aTarget, float aZoom) {
		mTarget = aTarget;
		mZoom = aZoom;
	}
}
