/*
 * Stand-in for the map SDK's place search: answers a Query (keyword, else its type, prefixed
 * with its city) from Android's Geocoder, within the SearchBound when one is set, one page at a
 * time, and reports the PoiResult to the OnPoiSearchListener on the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.GeocoderTask;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult aResult, int aCode);

		void onPoiItemDetailSearched(PoiItemDetail aDetail, int aCode);
	}

	public static class Query {
		private final String mQuery;
		private final String mCategory;
		private final String mCity;
		private int mPageSize = 20;
		private int mPageNum = 0;

		public Query(String aQuery, String aCategory, String aCity) {
			mQuery = aQuery;
			mCategory = aCategory;
			mCity = aCity;
		}

		public void setPageSize(int aPageSize) {
			mPageSize = aPageSize;
		}

		public void setPageNum(int aPageNum) {
			mPageNum = aPageNum;
		}

		/** Geocoder knows no group-buy offers, so this limit changes nothing. */
		public void setLimitGroupbuy(boolean aLimit) {
		}

		String getText() {
			String tName = mQuery != null && mQuery.length() > 0 ? mQuery : mCategory;
			return mCity != null && mCity.length() > 0 ? mCity + " " + tName : tName;
		}
	}

	public static class SearchBound {
		private final LatLonPoint mCenter;
		private final int mRadius;

		public SearchBound(LatLonPoint aCenter, int aRadiusInMeters) {
			mCenter = aCenter;
			mRadius = aRadiusInMeters;
		}
	}

	private final Context mContext;
	private final Query mQuery;
	private SearchBound mBound = null;
	private OnPoiSearchListener mListener = null;

	public PoiSearch(Context aContext, Query aQuery) {
		mContext = aContext;
		mQuery = aQuery;
	}

	public void setBound(SearchBound aBound) {
		mBound = aBound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener aListener) {
		mListener = aListener;
	}

	public void searchPOIAsyn() {
		GeocoderTask.start(() -> {
			int tFrom = mQuery.mPageSize * mQuery.mPageNum;
			List<Address> tFound = GeocoderTask.fromName(mContext, mQuery.getText(), tFrom + mQuery.mPageSize,
					mBound != null ? mBound.mCenter : null, mBound != null ? mBound.mRadius : 0);
			List<PoiItem> tPois = new ArrayList<PoiItem>();
			for (int i = tFrom; tFound != null && i < tFound.size(); i++) {
				tPois.add(PoiItem.fromAddress(tFound.get(i)));
			}
			return new PoiResult(mQuery, tPois);
		}, (aResult, aCode) -> {
			if (mListener != null) {
				mListener.onPoiSearched(aResult, aCode);
			}
		});
	}
}
