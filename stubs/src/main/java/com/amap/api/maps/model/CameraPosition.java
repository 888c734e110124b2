/* Stand-in for the map SDK's camera: the centre of the map. */
package com.amap.api.maps.model;

public class CameraPosition {
	public final LatLng target;

	public CameraPosition(LatLng aTarget) {
		target = aTarget;
	}
}
