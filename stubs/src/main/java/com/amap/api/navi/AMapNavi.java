/*
 * Stand-in for the map SDK's navigation engine (one per app). calculateRoute makes a straight
 * route from the current position (LocationManagerProxy's last fix) to the target and tells the
 * listeners onCalculateRouteSuccess, or onCalculateRouteFailure(ERROR_NO_POSITION) when there is
 * no fix; the route is then read with getRouteStart/getRouteEnd/getRouteLength.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int ERROR_NO_POSITION = 1;
	private static AMapNavi mInstance = null;
	private final Context mContext;
	private final List<AMapNaviListener> mListeners = new ArrayList<AMapNaviListener>();
	private LatLng mStart = null;
	private LatLng mEnd = null;
	private float mLength = 0;

	private AMapNavi(Context aContext) {
		mContext = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
	}

	public static synchronized AMapNavi getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new AMapNavi(aContext);
		}
		return mInstance;
	}

	public void setAMapNaviListener(AMapNaviListener aListener) {
		if (aListener != null && !mListeners.contains(aListener)) {
			mListeners.add(aListener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener aListener) {
		mListeners.remove(aListener);
	}

	public boolean calculateRoute(LatLng aTarget) {
		Location tHere = LocationManagerProxy.getInstance(mContext).getLastKnownLocation("lbs");
		if (tHere == null) {
			for (AMapNaviListener t : new ArrayList<AMapNaviListener>(mListeners)) {
				t.onCalculateRouteFailure(ERROR_NO_POSITION);
			}
			return false;
		}
		mStart = new LatLng(tHere.getLatitude(), tHere.getLongitude());
		mEnd = aTarget;
		float[] tResult = new float[1];
		Location.distanceBetween(mStart.latitude, mStart.longitude, mEnd.latitude, mEnd.longitude, tResult);
		mLength = tResult[0];
		for (AMapNaviListener t : new ArrayList<AMapNaviListener>(mListeners)) {
			t.onCalculateRouteSuccess();
		}
		return true;
	}

	public LatLng getRouteStart() {
		return mStart;
	}

	public LatLng getRouteEnd() {
		return mEnd;
	}

	/** Metres. */
	public float getRouteLength() {
		return mLength;
	}
}
