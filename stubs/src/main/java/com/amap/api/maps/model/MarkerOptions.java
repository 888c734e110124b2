/* Stand-in for the map SDK's marker description, read by AMap.addMarker. Markers can't be dragged on the stand-in map, so draggable is taken and has no effect. */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng mPosition = null;
	String mTitle = null;
	String mSnippet = null;
	BitmapDescriptor mIcon = null;
	float mAnchorU = 0.5f;
	float mAnchorV = 1f;

	public MarkerOptions position(LatLng aPosition) {
		mPosition = aPosition;
		return this;
	}

	public MarkerOptions title(String aTitle) {
		mTitle = aTitle;
		return this;
	}

	public MarkerOptions snippet(String aSnippet) {
		mSnippet = aSnippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor aIcon) {
		mIcon = aIcon;
		return this;
	}

	public MarkerOptions anchor(float aU, float aV) {
		mAnchorU = aU;
		mAnchorV = aV;
		return this;
	}

	public MarkerOptions draggable(boolean aDraggable) {
		return this;
	}
}
