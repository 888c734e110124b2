/*
 * Shows the country codes from CountyCodeManager in a pinned-header list with a letter side bar,
 * plus an action-bar search that filters the adapter. Tapping a row returns its code, name and max
 * length with RESULT_OK and closes the screen. While the search text is not empty, the side bar
 * and pinned header are hidden; collapsing the search clears the filter.
 */
package com.vellania.country;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.plistview.PinnedHeaderListView;

import java.util.ArrayList;

public class SelectCountryCode extends BaseActivity implements AdapterView.OnItemClickListener, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener{

	private PinnedHeaderListView mCountryAreaList = null;
	private SelectCountryCodeAdapter mSelectCountryCodeAdapter = null;
	private SelectCountryCodeListSideBar mSelectCountryCodeListSideBar = null;
	private SearchView mSearchView = null;
	private MenuItem mSearchMenuItem = null;
	/**
	 * The adapter also listens for scrolls, and the side bar is tied to the list and to a TextView
	 * showing the current letter.
	 */
	public void onSelectCountryCodeCreate(Intent aIntent) {
		setTitle(R.string.account_select_country_area_code);
		setContentView(R.layout.account_select_country_area);
		
		mCountryAreaList = (PinnedHeaderListView)findViewById(R.id.country_area_code_main_lv);
		mCountryAreaList.setOnItemClickListener(this);
		
		mSelectCountryCodeAdapter = new SelectCountryCodeAdapter(this);
		mCountryAreaList.setAdapter(mSelectCountryCodeAdapter);
		mCountryAreaList.setOnScrollListener(mSelectCountryCodeAdapter);
		// Inflated against the list for its layout params but not attached, because the list draws
		// it as the pinned header.
		View headerview = LayoutInflater.from(this).inflate(R.layout.account_select_country_area_group_item, mCountryAreaList, false);
		mCountryAreaList.setPinnedHeaderView(headerview);
		
		
		mSelectCountryCodeListSideBar = (SelectCountryCodeListSideBar)findViewById(R.id.select_countrycode_sideBar);
		
		mSelectCountryCodeListSideBar.setListView(mCountryAreaList);
		TextView tSelectCountryCodePrefix = (TextView)findViewById(R.id.show_countrycode_prefix);
		mSelectCountryCodeListSideBar.setTextView(tSelectCountryCodePrefix);
		int resid =R.color.black;
		mSelectCountryCodeListSideBar.setNormalColor(resid);
		
		// Side bar letters are the first character of each group key, in key order.
		ArrayList<String> quickkeylist = CountyCodeManager.getInstance(this).getCountyCodeKeyList();
		String[] quickkey = new String[quickkeylist.size()];
		int index = 0;
		for (String str : quickkeylist) {
			quickkey[index] = str.substring(0, 1);
			index++;
		}
		mSelectCountryCodeListSideBar.initQuickBarIndex(quickkey);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_countrycode_menu, menu);
		mSearchMenuItem = menu.findItem(R.id.search_countrycode);
		MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, this);
		mSearchView = (SearchView)mSearchMenuItem.getActionView();
		if (mSearchView != null) {
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setQueryHint(getString(R.string.top_right_menu_search));
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All view setup runs in onSelectCountryCodeCreate, right after super.onCreate.
		onSelectCountryCodeCreate(getIntent());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}	
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The click, collapse and query handlers check the adapter for null because it is cleared
		// here.
		mSelectCountryCodeAdapter = null;
		mCountryAreaList.setAdapter(null);
		mCountryAreaList = null;
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		if (mSelectCountryCodeAdapter != null) {
			CountyCodeData selectedcode = mSelectCountryCodeAdapter.getClickInfo(position);
			
			Intent i = new Intent();
			// Code and name joined by a space, for example "+86" and "Name" give "+86 Name"; the
			// parts are also sent separately.
			i.putExtra("selectedcode", selectedcode.mCode +" " +selectedcode.mName);
			i.putExtra("ccode", selectedcode.mCode);
			i.putExtra("cname", selectedcode.mName);
			i.putExtra("maxlength", selectedcode.mMaxLength);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	@Override
	public void onKeyBack() {
		finish();
	}
	@Override
	protected void onGestureBack() {
		finish();
	}
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the search view expand.
		return true;
	}
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Passing null as the search content removes the filter when the search closes.
		if (mSelectCountryCodeAdapter != null){
			mSelectCountryCodeAdapter.setSearchContent(null);
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		if (mSelectCountryCodeAdapter != null){
			mSelectCountryCodeAdapter.setSearchContent(query);
		}
		// A non-empty query hides the side bar and pinned header, and an empty one shows them.
		// Returning false lets SearchView do its default handling.
		mSelectCountryCodeListSideBar.setVisibility(query.length()>0?View.INVISIBLE:View.VISIBLE);
		mCountryAreaList.setHeaderViewVisibility(query.length()>0?View.INVISIBLE:View.VISIBLE);
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		if (mSelectCountryCodeAdapter != null){
			mSelectCountryCodeAdapter.setSearchContent(newText);
		}
		// Applies the same filter and visibility rule as a submit on every edit, so clearing the
		// text restores the side bar and header.
		mSelectCountryCodeListSideBar.setVisibility(newText.length()>0?View.INVISIBLE:View.VISIBLE);
		mCountryAreaList.setHeaderViewVisibility(newText.length()>0?View.INVISIBLE:View.VISIBLE);
		
		return false;
	}
	
}
