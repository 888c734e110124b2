/*
 * Part of the map SDK stand-in: the look-ups behind the search classes. It asks Android's
 * Geocoder (by position, or by name, optionally within a circle) and runs asynchronous searches
 * on a worker thread, handing the result and its rCode (0 or AMapException.ERROR_SEARCH) to the
 * main thread.
 */
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public final class GeocoderTask {
	public interface Work<T> {
		T run() throws AMapException;
	}

	public interface Done<T> {
		void done(T aResult, int aCode);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private GeocoderTask() {
	}

	public static <T> void start(final Work<T> aWork, final Done<T> aDone) {
		new Thread(() -> {
			T tResult = null;
			int tCode = 0;
			try {
				tResult = aWork.run();
			} catch (AMapException e) {
				tCode = AMapException.ERROR_SEARCH;
			}
			final T tFinal = tResult;
			final int tFinalCode = tCode;
			MAIN.post(() -> aDone.done(tFinal, tFinalCode));
		}).start();
	}

	private static Geocoder geocoder(Context aContext) throws AMapException {
		if (!Geocoder.isPresent()) {
			throw new AMapException("no Geocoder on this device");
		}
		return new Geocoder(aContext, Locale.getDefault());
	}

	public static List<Address> fromLocation(Context aContext, LatLonPoint aPoint, int aMax) throws AMapException {
		try {
			return geocoder(aContext).getFromLocation(aPoint.getLatitude(), aPoint.getLongitude(), aMax);
		} catch (Exception e) {
			throw new AMapException(String.valueOf(e));
		}
	}

	/** Names within aRadius metres of aCenter when aCenter is given. */
	public static List<Address> fromName(Context aContext, String aName, int aMax, LatLonPoint aCenter, int aRadius) throws AMapException {
		try {
			if (aCenter == null) {
				return geocoder(aContext).getFromLocationName(aName, aMax);
			}
			double tLat = aRadius / 111320.0;
			double tLng = aRadius / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(aCenter.getLatitude()))));
			return geocoder(aContext).getFromLocationName(aName, aMax, Math.max(-90, aCenter.getLatitude() - tLat),
					Math.max(-180, aCenter.getLongitude() - tLng), Math.min(90, aCenter.getLatitude() + tLat),
					Math.min(180, aCenter.getLongitude() + tLng));
		} catch (AMapException e) {
			throw e;
		} catch (Exception e) {
			throw new AMapException(String.valueOf(e));
		}
	}
}
