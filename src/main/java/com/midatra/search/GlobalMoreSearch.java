package com.midatra.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiSearch;
import com.vellania.api.listener.OnSearchByFriendStoreListener;
import com.vellania.api.listener.OnSearchByNearListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.location.GpsManager;
import com.vellania.model.SearchStore;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

/**
 * 全局搜索中某一分组的“更多”：Intent 的 action 是搜索词，type "0" 为好友的店，"1" 为附近的店，
 * 滚到底部时按最后一项的 offset 继续加载
 */
public class GlobalMoreSearch extends BaseActivity implements GlobalSearchItemListener, AbsListView.OnScrollListener {
	private String mSearchContent = null;
	private boolean mIsNearby = false;
	private GlobalMoreSearchAdapter mGlobalMoreSearchAdapter = null;
	private View mLoadingFooterView = null;
	private int mAllSearchCount = 0;
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_search_layout);
		mSearchContent = getIntent().getAction();
		mIsNearby = "1".equals(getIntent().getType());
		getSupportActionBar().setTitle(mIsNearby ? R.string.search_nearby_contacts : R.string.search_friends_contacts);
		getSupportActionBar().show();
		ListView tListView = (ListView) findViewById(R.id.global_search_list);
		mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer, null);
		tListView.addFooterView(mLoadingFooterView);
		mGlobalMoreSearchAdapter = new GlobalMoreSearchAdapter(this);
		mGlobalMoreSearchAdapter.setGlobalSearchItemListener(this);
		tListView.setAdapter(mGlobalMoreSearchAdapter);
		tListView.setOnScrollListener(this);
		doSearch(0);
	}

	private void doSearch(int aOffset) {
		mIsLoading = true;
		if (aOffset == 0) {
			showLoadingProgressDialog(R.string.waiting);
		}
		if (mIsNearby) {
			AMapLocation tLocation = GpsManager.getInstance().getCurrentLocation();
			String tGps = tLocation.getLongitude() + "," + tLocation.getLatitude() + ",0";
			ApiSearch.getInstance().searchByNear(this, mSearchContent, aOffset, tGps, new OnSearchByNearListener() {
				@Override
				public void onSuccess(SearchStore[] aSearchStores, int aTotal) {
					onSearchResult(aSearchStores, aTotal);
				}

				@Override
				public void onFailure(String aResponseCode) {
					onSearchFailure(aResponseCode);
				}
			});
		} else {
			ApiSearch.getInstance().searchByFriendStore(this, mSearchContent, aOffset, new OnSearchByFriendStoreListener() {
				@Override
				public void onSuccess(SearchStore[] aSearchStores, int aTotal) {
					onSearchResult(aSearchStores, aTotal);
				}

				@Override
				public void onFailure(String aResponseCode) {
					onSearchFailure(aResponseCode);
				}
			});
		}
	}

	private void onSearchResult(SearchStore[] aSearchStores, int aTotal) {
		mAllSearchCount = aTotal;
		mGlobalMoreSearchAdapter.addMore(aSearchStores);
		updateFooterView();
	}

	private void onSearchFailure(String aResponseCode) {
		T.showShort(this, ErrorCode.getErrorStrResId(this, aResponseCode));
		updateFooterView();
	}

	private void updateFooterView() {
		mIsLoading = false;
		dismissProgressDialog();
		if (mGlobalMoreSearchAdapter.getCount() >= mAllSearchCount) {
			mLoadingFooterView.setVisibility(View.VISIBLE);
			mLoadingFooterView.findViewById(R.id.food_share_footer_progressbar).setVisibility(View.GONE);
			((TextView) mLoadingFooterView.findViewById(R.id.food_share_footer_tips)).setText(R.string.search_no_more);
		} else {
			mLoadingFooterView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!mIsLoading && view.getLastVisiblePosition() == view.getCount() - 1
				&& mGlobalMoreSearchAdapter.getCount() < mAllSearchCount) {
			mLoadingFooterView.setVisibility(View.VISIBLE);
			doSearch(mGlobalMoreSearchAdapter.getLastOffset() + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onStoreClick(int aStoreID) {
		StoreUtils.showStoreDetailView(this, aStoreID, PublicFunction.getUserId());
	}

	@Override
	public void onStoreSearchClick(StoreBase aStoreBase) {
		Intent tIntent = new Intent(this, StoreSearch.class);
		tIntent.putExtra("store", aStoreBase);
		tIntent.putExtra("searchcontent", mSearchContent);
		tIntent.setType("0");
		startActivity(tIntent);
	}

	@Override
	public void onMoreFriendStoreClick() {
	}

	@Override
	public void onMoreNearbyStoreClick() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
}
