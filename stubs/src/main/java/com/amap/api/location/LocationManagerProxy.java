/*
 * Stand-in for the map SDK's location service. It takes fixes from Android's LocationManager
 * ("lbs" means the network and GPS providers), looks up each fix's place with Geocoder on a
 * worker thread and reports it as an AMapLocation to the listener on the main thread.
 * A negative minimum time asks for a single fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";
	private static LocationManagerProxy mInstance = null;
	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> mRelays = new HashMap<AMapLocationListener, LocationListener>();
	private AMapLocation mLastLocation = null;

	private LocationManagerProxy(Context aContext) {
		mContext = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new LocationManagerProxy(aContext);
		}
		return mInstance;
	}

	private static String[] providers(String aProvider) {
		return "lbs".equals(aProvider) ? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { aProvider };
	}

	public void requestLocationData(String aProvider, final long aMinTime, float aMinDistance, final AMapLocationListener aListener) {
		removeUpdates(aListener);
		LocationListener tRelay = new LocationListener() {
			@Override
			public void onLocationChanged(Location aLocation) {
				if (aMinTime < 0) {
					removeUpdates(aListener);
				}
				report(aLocation, aListener);
			}

			@Override
			public void onProviderDisabled(String aName) {
				aListener.onProviderDisabled(aName);
			}

			@Override
			public void onProviderEnabled(String aName) {
				aListener.onProviderEnabled(aName);
			}

			@Override
			public void onStatusChanged(String aName, int aStatus, Bundle aExtras) {
				aListener.onStatusChanged(aName, aStatus, aExtras);
			}
		};
		mRelays.put(aListener, tRelay);
		for (String tProvider : providers(aProvider)) {
			try {
				if (mLocationManager.isProviderEnabled(tProvider)) {
					mLocationManager.requestLocationUpdates(tProvider, Math.max(aMinTime, 0), aMinDistance, tRelay, Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "requestLocationUpdates " + tProvider, e);
			}
		}
	}

	public void removeUpdates(AMapLocationListener aListener) {
		LocationListener tRelay = mRelays.remove(aListener);
		if (tRelay != null) {
			mLocationManager.removeUpdates(tRelay);
		}
	}

	/** The newest fix that Android or this proxy has; null if there is none. */
	public AMapLocation getLastKnownLocation(String aProvider) {
		Location tNewest = null;
		for (String tProvider : providers(aProvider)) {
			try {
				Location t = mLocationManager.getLastKnownLocation(tProvider);
				if (t != null && (tNewest == null || t.getTime() > tNewest.getTime())) {
					tNewest = t;
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "getLastKnownLocation " + tProvider, e);
			}
		}
		if (mLastLocation != null && (tNewest == null || mLastLocation.getTime() >= tNewest.getTime())) {
			return mLastLocation;
		}
		return tNewest != null ? new AMapLocation(tNewest) : null;
	}

	private void report(final Location aLocation, final AMapLocationListener aListener) {
		new Thread() {
			@Override
			public void run() {
				final AMapLocation tLocation = new AMapLocation(aLocation);
				try {
					List<android.location.Address> tList = new Geocoder(mContext, Locale.getDefault())
							.getFromLocation(aLocation.getLatitude(), aLocation.getLongitude(), 1);
					if (tList != null && !tList.isEmpty()) {
						tLocation.setAddress(tList.get(0));
					}
				} catch (Exception e) {
					Log.e(TAG, "Geocoder", e);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLastLocation = tLocation;
						aListener.onLocationChanged(tLocation);
					}
				});
			}
		}.start();
	}
}
