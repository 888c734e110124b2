/* Stand-in for the map SDK's map controls settings. The stand-in map draws no buttons and no logo, so these settings are taken and have no effect. */
package com.amap.api.maps;

public class UiSettings {
	public void setZoomControlsEnabled(boolean aEnabled) {
	}

	public void setMyLocationButtonEnabled(boolean aEnabled) {
	}

	public void setLogoPosition(int aPosition) {
	}

	public void setZoomPosition(int aPosition) {
	}
}
