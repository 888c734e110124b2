/*
 * Lets the user pick a place by typing. Each change to the search box asks the AMap input-tips
 * service for suggestions within the current city and lists them. Tapping a suggestion runs a
 * one-result POI search, and its first hit is returned to the caller. The city comes from the
 * "city" shared preferences, or from a string resource when none is stored. The search box and its
 * clear button come from the action bar menu, so they exist only after onCreateOptionsMenu runs;
 * the list, adapter and empty view are built in onCreate.
 */
package com.midatra.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.network.http.HttpTools;
import com.vellania.radar.SearchLocationAdapter;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.util.T;

import java.util.List;

/**
 * On success the caller receives RESULT_OK with a PoiItem under the "poi" extra; no result is set
 * on any other path.
 */
public class SearchLocationActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	private EditText mSearchEditText = null;
	private View mSearchClearView = null;
	private View mEmptyView;
	private SearchLocationAdapter mSearchResultAdapter = null;
	private ListView mSearchResultListView;
	/**
	 * City sent with both the tips request and the POI query, so results are limited to it.
	 */
	private String mCurrentCity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_location_activity);
		getSupportActionBar().show();
		
		SharePreferenceUtil sp = new SharePreferenceUtil("city");
		
		String sharecity = sp.getFoodCity();
		
		// An empty stored city counts as unset, so the default city resource is used.
		if(sharecity != null && sharecity.length() > 0)
		{
			mCurrentCity = sp.getFoodCity();
		}
		else
		{
			mCurrentCity = getString(R.string.xiamen);
		}
		
		initview();
		// Only warns; nothing here blocks searching while offline.
		if(!HttpTools.isNetConnect())
		{
			T.showLong(R.string.network_error);
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}
	
	private void initview() {
		mEmptyView = findViewById(R.id.search_location_result_null);
		mSearchResultListView = (ListView) findViewById(R.id.search_location_listview);
		mSearchResultAdapter = new SearchLocationAdapter();
		// The empty view starts hidden and is shown only after a tips request returns nothing or
		// fails.
		mEmptyView.setVisibility(View.GONE);
		mSearchResultListView.setOnItemClickListener(this);
		mSearchResultListView.setAdapter(mSearchResultAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.searchmenu, menu);
		final View searchlayout = menu.findItem(R.id.search).getActionView();
		mSearchEditText = (EditText) searchlayout.findViewById(R.id.message);
		mSearchEditText.setFocusable(true);
		mSearchEditText.setFocusableInTouchMode(true);
		mSearchEditText.requestFocus();
		mSearchClearView = searchlayout.findViewById(R.id.ib_clear_text);
		mSearchClearView.setOnClickListener(this);
		// The listener is added after the clear view is found, because onTextChanged toggles that
		// view.
		mSearchEditText.addTextChangedListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Selections are handled only when canClick() allows, and setClick() is called before
		// handling.
		if(canClick()) {
			setClick();
			if(item.getItemId() == android.R.id.home) {
				closeKeyboard();
				finish();
			} else {
				ret = super.onOptionsItemSelected(item);
			}
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSearchResultAdapter = null;
		mCurrentCity = null;
	}

	@Override
	public void onClick(View v) {
		if(canClick()) {
			setClick();
			if(v.getId() == R.id.ib_clear_text) {
				// Setting empty text also fires onTextChanged with an empty keyword, which hides
				// the clear button.
				mSearchEditText.setText("");
				mSearchResultAdapter.setData(null);
			}
		}

	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	/**
	 * Gesture back does nothing; only the back key, the home item or a successful pick close this
	 * screen.
	 */
	@Override
	protected void onGestureBack() {

	}
	/**
	 * Sends one tips request per call, and each response replaces the adapter contents, so the
	 * list shows whichever response arrives last.
	 */
	private void searchPosition(String aSearchContent) {
		Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				if(mSearchResultAdapter == null) {
					return;
				}
				// A non-zero rCode is handled like an empty result: the list is cleared and the
				// empty view shown.
				if(rCode == 0) {
					if(tipList != null && tipList.size() > 0) {
						mSearchResultAdapter.setData(tipList);
						mEmptyView.setVisibility(View.GONE);
					} else {
						mSearchResultAdapter.setData(null);
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					mSearchResultAdapter.setData(null);
					mEmptyView.setVisibility(View.VISIBLE);
				}

			}

		});
		try {
			inputTips.requestInputtips(aSearchContent, mCurrentCity);
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Runs on every edit, so typing "ab" sends a request for "a" and then one for "ab";
	 * whitespace-only text clears the list instead of searching.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyword = s.toString().trim();
		if(keyword.length() > 0) {
			mSearchClearView.setVisibility(View.VISIBLE);
			searchPosition(keyword);
		} else {
			mSearchClearView.setVisibility(View.GONE);
			mSearchResultAdapter.setData(null);
		}
	}
	
	

	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return null;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tip t = mSearchResultAdapter.getItem(position);
		if(t != null) {
			doSearchQuery(t.getName());
		}

	}

	/**
	 * Looks up a full POI for the chosen tip name in the current city, asking for page 0 with one
	 * item so only the first match comes back. A loading dialog covers the request until a
	 * callback dismisses it.
	 */
	private void doSearchQuery(String searchContent) {
		showLoadingProgressDialog(R.string.waiting);
		final PoiSearch.Query tquery = new PoiSearch.Query(searchContent, "", mCurrentCity);
		tquery.setPageSize(1);
		tquery.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, tquery);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(final PoiResult result, int rCode) {
				if(rCode == 0) {
					if(result != null && result.getQuery() != null) {
						// Only the response to this exact query object is used.
						if(result.getQuery().equals(tquery)) {
							List<PoiItem> poiItems = result.getPois();
							// With no POIs the screen stays open so the user can pick again.
							if(poiItems != null && poiItems.size() > 0) {
								Intent i = new Intent();
								i.putExtra("poi", poiItems.get(0));
								SearchLocationActivity.this.setResult(Activity.RESULT_OK, i);

								finish();
							}

						}

					}
				} else {
					T.showLong(getString(R.string.unknow_error) +  rCode);
				}
				// Reached on every path, including after finish() on success.
				dismissProgressDialog();
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
				dismissProgressDialog();
			}

		});
		poiSearch.searchPOIAsyn();
	}

}
