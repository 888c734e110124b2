/*
 * Stand-in for the map SDK's location listener: an Android LocationListener that is also told
 * each fix as an AMapLocation (see LocationManagerProxy).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation aLocation);
}
