/*
 * Shows stores near a GPS position as a paged list that can be switched to a map, and lets the
 * user pick another location, search, open a store or save one as a favourite. initData formats
 * the current fix into a GPS string. If there is no fix, only a tip is shown; otherwise
 * loadNearbyStore asks for a page and appends it to the shared FindStoreNearControl cache. setData
 * then pushes the whole cache to both the list adapter and mMapLayout. Scrolling onto the footer
 * calls loadMore, which works out the next page from the cache length. Picking a new location
 * clears the cache and reloads, and favourite results update the store's flag in both views.
 */
package com.vellania.findstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFriendStoreNearListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.location.GpsManager;
import com.vellania.location.LocationUtils;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

public class FindStoreActivity extends BaseActivity implements
		GotoSaveStoreListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
	/**
	 * Request codes that onActivityResult uses to tell which launched screen has returned.
	 */
	private static final int REQUESTCODE_SELECT_LOCATION = 1;
	private static final int REQUESTCODE_OPENSTORE = 2;
	private static final int REQUESTCODE_FAV_STORE = 3;

	/**
	 * Page size sent with each request; loadMore divides the cached count by it to get the
	 * zero-based index of the next page.
	 */
	private int PAGE_COUNT = 30;
	
	/**
	 * Kept so initData can pass the saved state to mMapLayout.initView once the views exist.
	 */
	private Bundle mSavedInstanceState;

	private ListView mList;

	private LinearLayout mListLayout;

	private RelativeLayout noDataTip;

	/**
	 * Footer under the list. While it is visible, onScrollStateChanged starts no further load, and
	 * setData hides it again when a page has been handled.
	 */
	private View mLoadingFooterView;
	private NormalStoresAdapter mNormalStoresAdapter = null;

	/**
	 * Zero-based; loadNearbyStore sends mPageIndex+1 as the page number.
	 */
	private int mPageIndex = 0;

	/**
	 * The array last given to setData, which is the whole cached list; item clicks and favourite
	 * updates index into it.
	 */
	private FriendStoreNear[] mFriendStoreNearList = null;
	
	/**
	 * Set after a new location is chosen so that the next non-empty setData scrolls the list back
	 * to the top.
	 */
	private boolean mResetPos = false;
	
	/**
	 * Map view; this activity forwards its lifecycle calls and its saved state to it.
	 */
	private CustomMapView mMapLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSavedInstanceState = savedInstanceState;
		
		setContentView(R.layout.findstore_normal_view);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		getSupportActionBar().setTitle(R.string.nearby_store);

		initView();

		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mMapLayout.onDestroy();
		
		// The cache is a process-wide singleton, so it is emptied here; otherwise a later instance
		// would start from these stores and loadNearbyStore would skip its progress dialog.
		FindStoreNearControl.getInstance().Clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mMapLayout.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mMapLayout.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		mMapLayout.onSaveInstanceState(outState);
	}
	
	/**
	 * Comma-separated position from GpsManager.formatGps; other methods read field 0 as longitude
	 * and field 1 as latitude.
	 */
	private String mGps;

	private void initData() {
		mNormalStoresAdapter = new NormalStoresAdapter();
		mNormalStoresAdapter.setFavListener(this);
		
		mList.setAdapter(mNormalStoresAdapter);
		
		mGps = GpsManager.formatGps(GpsManager.getInstance().getCurrentLocation());
		
		// The map must be initialised before setCurrentPostion, which calls mMapLayout.setAddress.
		mMapLayout.initView(mSavedInstanceState);
		mMapLayout.setIsTotalFriendMode(true);
		
		// "0,0,0" is treated as no fix: only a message and a tip are shown, no request is made and
		// mStoreAddress stays null.
		if (mGps == null || mGps.equals("0,0,0")) {
			T.show(getString(R.string.home_load_gps_fail), 500);
			
			setAddress(getString(R.string.home_load_gps_fail_tip));
		}else{
			if (mStoreAddress==null) {
				mStoreAddress = new StoreAddressInfo();
				mStoreAddress.setGps(mGps);
			}
			setCurrentPostion();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.find_store_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.findstore_search) {
			// 搜索
			Intent intent = new Intent(this,FindStoreSearchActivity.class);
			intent.putExtra("storeAddress", mStoreAddress);
			intent.putExtra("searchtype", 2);
			startActivity(intent);
		}else if(item.getItemId() == R.id.findstore_view_mode_switch){
			if (mListLayout.getVisibility() == View.GONE) {
				// 切换到列表模式
				item.setIcon(R.drawable.general_title_button_map_mode);
				mListLayout.setVisibility(View.VISIBLE);
				
				// When switching to the list, it is reloaded from the full cache and scrolled to
				// the store selected on the map. An index outside 0..count-1 leaves the scroll
				// position unchanged.
				int index = mMapLayout.getSelectIndex();
				
				mNormalStoresAdapter.setData(FindStoreNearControl.getInstance().getAllFriendStoreNear());
				
				if (index>=0 && index<mNormalStoresAdapter.getCount()) {
					mList.setSelection(index);
				}
				
				mMapLayout.setVisibility(View.GONE);
			} else {
				// 切换到地图模式
				item.setIcon(R.drawable.general_title_button_list_mode);
				mListLayout.setVisibility(View.GONE);
				mMapLayout.setVisibility(View.VISIBLE);
				
				// When switching to the map, the first visible list row becomes the map's
				// selection.
				int position = mList.getFirstVisiblePosition();
				mMapLayout.setSelectPosition(position);
			}
		} else {
			isOk = super.onOptionsItemSelected(item);
		}
		return isOk;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_SELECT_LOCATION) {
			if (resultCode == RESULT_OK) {
				
				mResetPos = true;
				mPageIndex = 0;
				
				// Clearing both cached arrays makes loadNearbyStore show its dialog, and makes
				// onSuccess start a fresh list instead of appending to stores from the old
				// location.
				FindStoreNearControl.getInstance().setAllFriendStoreNear(null);
				FindStoreNearControl.getInstance().setFriendStoreNear(null);

				mStoreAddress = (StoreAddressInfo) data.getSerializableExtra("location");
				mGps = mStoreAddress.getGps();

				String address = mStoreAddress.getDetail();

				setAddress(address);

				loadNearbyStore(mGps);
			}
		}else if(requestCode == REQUESTCODE_FAV_STORE){
			if (data != null) {
				StoreBase tStoreBase = (StoreBase) data.getSerializableExtra("savestorebase");
				if (tStoreBase != null) {
					updateFavStatus(tStoreBase);
				}
			}
		}else if(requestCode == REQUESTCODE_OPENSTORE){
			if (data != null) {
				Bundle tBundle = data.getExtras();
				// The store screen returns an added flag and a store id. The matching store gets
				// is_add 1 or 0, and the list and map are refreshed; the search stops at the first
				// match.
				boolean isadd = tBundle.getBoolean("isadd");
				int storeid = tBundle.getInt("storeid");
				
				if (mFriendStoreNearList != null) {
					for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
						if (aFriendStoreNear.getStoreBase().getId()==storeid) {
							aFriendStoreNear.getStoreBase().setIs_add(isadd?1:0);
							
							mNormalStoresAdapter.notifyDataSetChanged();
							
							mMapLayout.updateFavStatus(storeid, isadd);
							break;
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ImageButton ib_Location;

	private TextView tv_address;

	private StoreAddressInfo mStoreAddress;

	private String mSearchTxt;

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {
	}

	/**
	 * Opens the location picker at mStoreAddress, swapping the fields because the GPS string holds
	 * longitude first; with no address it uses fixed coordinates.
	 */
	public void showLocationFragment() {
		if (mStoreAddress != null) {
			String[] position = mStoreAddress.getGps().split(",");
			LocationUtils.selectLocation(FindStoreActivity.this, Double.valueOf(position[1]).doubleValue(),
					Double.valueOf(position[0]).doubleValue(), REQUESTCODE_SELECT_LOCATION);
		} else {
			double mLat = 39.90923;
			double mLon = 116.397428;

			LocationUtils.selectLocation(FindStoreActivity.this, mLat, mLon, REQUESTCODE_SELECT_LOCATION);
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	/**
	 * With a current fix, the address text is filled in and stores near that fix are loaded.
	 * Without one nothing loads, but the map is still given mStoreAddress.
	 */
	private void setCurrentPostion() {
		AMapLocation location = GpsManager.getInstance().getCurrentLocation();
		if (location != null) {
			String address = location.getAddress();
			mStoreAddress.setDetail(address);

			setAddress(address);

			loadNearbyStore(GpsManager.formatGps(location));
		}
		
		mMapLayout.setAddress(mStoreAddress);
	}

	public void loadNearbyStore(String aGps) {
		// The blocking dialog is shown only when the cache is empty, meaning a first load or a
		// load after a reset. Paging loads show the footer instead.
		if (FindStoreNearControl.getInstance().getAllFriendStoreNear() == null) {
			showLoadingProgressDialog(R.string.waiting);
		}

		ApiStore.getInstance().getAllStoreListWithSearch(this, aGps, mSearchTxt,
				String.valueOf(mPageIndex+1), String.valueOf(PAGE_COUNT),
				new OnFriendStoreNearListener() {
					@Override
					public void onSuccess(FriendStoreNear[] aFriendStoreNearList) {
						// Appends the new page after the cached stores. For example, 30 cached
						// plus 12 new gives a 42-element array with the old stores first.
						if (aFriendStoreNearList != null
								) {
							int addCount = aFriendStoreNearList.length;
							FriendStoreNear[] lastList = FindStoreNearControl.getInstance().getAllFriendStoreNear();

							int lastCount = 0;
							if (lastList != null) {
								lastCount = lastList.length;
							}
							FriendStoreNear[] newData = new FriendStoreNear[addCount
									+ lastCount];
							for (int i = 0; i < lastCount; i++) {
								newData[i] = lastList[i];
							}

							for (int i = 0; i < addCount; i++) {
								newData[i + lastCount] = aFriendStoreNearList[i];
							}

							FindStoreNearControl.getInstance().setAllFriendStoreNear(newData);
							
							setData(newData);
						} else if (FindStoreNearControl.getInstance().getAllFriendStoreNear() != null) {
							// An empty next page keeps the stores already loaded.
							mLoadingFooterView.setVisibility(View.GONE);
						} else {
							// A null first page shows the no-data tip.
							setData(null);
						}

						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						// The error is shown, and the activity finishes if nothing was ever
						// cached. The footer is then hidden so a later scroll can load again.
						T.showLong(
								FindStoreActivity.this,
								ErrorCode.getErrorStr(FindStoreActivity.this,
										aResponseCode));

						dismissProgressDialog();
						
						if (FindStoreNearControl.getInstance()
								.getAllFriendStoreNear() == null) {
							finish();
						}
						
						mLoadingFooterView.setVisibility(View.GONE);
					}
				});
	}

	public void Clear() {

	}

	public StoreAddressInfo getAddress() {
		return mStoreAddress;
	}
	
	/**
	 * Prefers the chosen address (longitude first in its GPS string), otherwise the current fix.
	 */
	public LatLng getLocation() {
		LatLng aLatlng;
		if (mStoreAddress == null) {
			AMapLocation t = GpsManager.getInstance().getCurrentLocation();
			aLatlng = new LatLng(t.getLatitude(), t.getLongitude());
		} else {
			String[] position = mStoreAddress.getGps().split(",");
			aLatlng = new LatLng(Double.valueOf(position[1]).doubleValue(),
					Double.valueOf(position[0]).doubleValue());
		}
		return aLatlng;
	}

	public void loadMore() {
		mPageIndex = 0;

		FriendStoreNear[] list = FindStoreNearControl.getInstance().getAllFriendStoreNear();
		if (list != null && list.length > 0) {
			// A partial last page means there are no more stores to request.
			if (list.length % PAGE_COUNT != 0) {
				mLoadingFooterView.setVisibility(View.GONE);
				return;
			}
			// Integer division: 60 cached stores with PAGE_COUNT 30 gives index 2, so page "3" is
			// requested.
			mPageIndex = list.length / PAGE_COUNT;
		}

		// mStoreAddress is always set before any load that can fill the list, so it is non-null
		// when scrolling reaches this call.
		loadNearbyStore(mStoreAddress.getGps());
	}
	
	private void initView() {
		mList = (ListView) findViewById(R.id.listview);

		ib_Location = (ImageButton) findViewById(R.id.address_location);
		ib_Location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLocationFragment();
			}
		});

		tv_address = (TextView) findViewById(R.id.tv_address);

		noDataTip = (RelativeLayout) findViewById(R.id.error);

		mList.setOnScrollListener(this);

		mLoadingFooterView = View.inflate(this,R.layout.food_share_list_footer,null);
		mLoadingFooterView.setVisibility(View.GONE);
		// Added here, before initData sets the adapter, since ListView footers must be added
		// before setAdapter on older Android versions.
		mList.addFooterView(mLoadingFooterView);
		
		mList.setOnItemClickListener(this);
		
		mListLayout = (LinearLayout) findViewById(R.id.listLayout);
		
		mMapLayout = (CustomMapView) findViewById(R.id.mapLayout);
		mMapLayout.setFavListener(this);
	}
	
	/**
	 * A save from the confirmation screen always marks the matching store as added, refreshes the
	 * list and passes the store to the map.
	 */
	private void updateFavStatus(StoreBase aStoreBase){
		if (mFriendStoreNearList != null) {
			for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
				if (aFriendStoreNear.getStoreBase().getId()==aStoreBase.getId()) {
					aFriendStoreNear.getStoreBase().setIs_add(1);
					
					mNormalStoresAdapter.notifyDataSetChanged();
					
					mMapLayout.updateFavStatus(aStoreBase);
					
					break;
				}
			}
		}
	}
	
	public void setAddress(String address) {
		tv_address.setText(address);
	}

	/**
	 * A null array shows the no-data tip and hides the list. Both paths hide the footer so the
	 * next scroll to the bottom can load again.
	 */
	public void setData(FriendStoreNear[] aFriendStoreNearList) {
		mFriendStoreNearList = aFriendStoreNearList;
		
		if (aFriendStoreNearList != null) {
			mNormalStoresAdapter.setData(aFriendStoreNearList);
			
			if (mResetPos) {
				// The reset waits for a non-empty result, so an empty page keeps it pending.
				if (aFriendStoreNearList.length > 0) {
					mList.setSelection(0);
					mResetPos = false;
				}
			}
			
			mMapLayout.initFriendsNearStore(aFriendStoreNearList);
			
			noDataTip.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} else {
			noDataTip.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

		mLoadingFooterView.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			int headercount = mList.getHeaderViewsCount();
			int footercount = mList.getFooterViewsCount();
			
			// Counts only store rows. A load starts when there is at least one store, the last row
			// (the footer) is visible, and the footer is hidden, so no load is pending. Example:
			// 30 stores plus the footer give getCount 31 and last visible position 30.
			int count = view.getCount() - headercount - footercount;
			
			if (count>0 
					&& view.getLastVisiblePosition() == (view.getCount() - 1)
					&& mLoadingFooterView.getVisibility() == View.GONE) {
				mLoadingFooterView.setVisibility(View.VISIBLE);
				
				loadMore();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos counts header rows, so they are subtracted to index the store array.
		int position = pos-mList.getHeaderViewsCount();
		// the loading footer sits past the last store
		if (position >= 0 && mFriendStoreNearList != null && position < mFriendStoreNearList.length) {
			StoreBase store = mFriendStoreNearList[position].getStoreBase();
			StoreUtils.showStoreDetailView(FindStoreActivity.this, store.getId(), store.getBelongUserid(), REQUESTCODE_OPENSTORE);
		}
	}

	@Override
	public void onGotoSaveStoreState(StoreBase aStore) {
		// The static StoreUtils fields are set before the confirmation screen opens; its result
		// returns as REQUESTCODE_FAV_STORE.
		StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.SEARCH_NEARBY;
		StoreUtils.mStoreBelongUserID = aStore.getBelongUserid();
		StoreUtils.gotoConfirmStoreInfo(FindStoreActivity.this, aStore, REQUESTCODE_FAV_STORE);
	}
}
