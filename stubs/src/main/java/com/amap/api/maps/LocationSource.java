/* Stand-in for the map SDK's source of the my-location dot: the map activates it with a listener that takes the fixes it gives. */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location aLocation);
	}

	void activate(OnLocationChangedListener aListener);

	void deactivate();
}
