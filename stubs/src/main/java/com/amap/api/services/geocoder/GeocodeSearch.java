/*
 * Stand-in for the map SDK's geocoding: finds the address of a position (RegeocodeQuery) or the
 * places of a name (GeocodeQuery) with Android's Geocoder, synchronously or, for positions,
 * asynchronously with the result given to the OnGeocodeSearchListener on the main thread.
 * A search that finds nothing gives a null address with rCode 0.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.GeocoderTask;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	/** Coordinate type of a RegeocodeQuery; the stand-in takes every position as it is. */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult aResult, int aCode);

		void onGeocodeSearched(GeocodeResult aResult, int aCode);
	}

	private final Context mContext;
	private OnGeocodeSearchListener mListener = null;

	public GeocodeSearch(Context aContext) {
		mContext = aContext;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener aListener) {
		mListener = aListener;
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery aQuery) throws AMapException {
		List<Address> t = GeocoderTask.fromLocation(mContext, aQuery.getPoint(), 1);
		return t != null && !t.isEmpty() ? new RegeocodeAddress(t.get(0)) : null;
	}

	public List<GeocodeAddress> getFromLocationName(GeocodeQuery aQuery) throws AMapException {
		String tCity = aQuery.getCity();
		List<Address> tFound = GeocoderTask.fromName(mContext,
				(tCity != null && tCity.length() > 0 ? tCity + " " : "") + aQuery.getLocationName(), 10, null, 0);
		List<GeocodeAddress> tList = new ArrayList<GeocodeAddress>();
		for (int i = 0; tFound != null && i < tFound.size(); i++) {
			tList.add(new GeocodeAddress(tFound.get(i)));
		}
		return tList;
	}

	public void getFromLocationAsyn(final RegeocodeQuery aQuery) {
		GeocoderTask.start(() -> new RegeocodeResult(getFromLocation(aQuery)), (aResult, aCode) -> {
			if (mListener != null) {
				mListener.onRegeocodeSearched(aResult, aCode);
			}
		});
	}
}
