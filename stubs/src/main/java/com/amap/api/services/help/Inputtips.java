/*
 * Stand-in for the map SDK's typing suggestions: looks the typed text up within a city with
 * Android's Geocoder and gives the matches as Tips to the InputtipsListener on the main thread.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.GeocoderTask;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> aTipList, int aCode);
	}

	private final Context mContext;
	private final InputtipsListener mListener;

	public Inputtips(Context aContext, InputtipsListener aListener) {
		mContext = aContext;
		mListener = aListener;
	}

	public void requestInputtips(final String aKeyword, final String aCity) throws AMapException {
		GeocoderTask.start(() -> {
			List<Tip> tTips = new ArrayList<Tip>();
			if (aKeyword != null && aKeyword.trim().length() > 0) {
				List<Address> tFound = GeocoderTask.fromName(mContext,
						(aCity != null && aCity.length() > 0 ? aCity + " " : "") + aKeyword, 10, null, 0);
				for (int i = 0; tFound != null && i < tFound.size(); i++) {
					tTips.add(new Tip(tFound.get(i)));
				}
			}
			return tTips;
		}, (aTips, aCode) -> mListener.onGetInputtips(aTips, aCode));
	}
}
