/* Stand-in for the map SDK's place search result: the query it answers and one page of PoiItems. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query mQuery;
	private final List<PoiItem> mPois;

	PoiResult(PoiSearch.Query aQuery, List<PoiItem> aPois) {
		mQuery = aQuery;
		mPois = aPois;
	}

	public PoiSearch.Query getQuery() {
		return mQuery;
	}

	public List<PoiItem> getPois() {
		return mPois;
	}

	/** Geocoder suggests no other cities: always empty. */
	public List<SuggestionCity> getSearchSuggestionCitys() {
		return new ArrayList<SuggestionCity>();
	}
}
