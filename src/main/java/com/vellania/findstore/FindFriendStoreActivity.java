/*
 * Shows stores near a location, fetched with ApiStore.getFriendStoreOnSearch, both as a paged list
 * and on a CustomMapView; a menu item switches between the two. The singleton FindStoreNearControl
 * holds the pages loaded so far. Each successful response is appended to it and passed through
 * setData to both the list adapter and the map. Startup runs onCreate, then initView, then
 * initData, and initData needs a GPS fix before it fills in the address and loads the first page.
 * Scrolling to the end of the list loads the next page, choosing a new location starts again from
 * an empty cache, and results from the favorite and store screens update the is_add flag in place.
 */
package com.vellania.findstore;

import android.app.Activity;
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

public class FindFriendStoreActivity extends BaseActivity implements
        GotoSaveStoreListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Request codes tell onActivityResult which launched screen is replying: 1 is a store detail,
     * 2 is the favorite confirmation and 3 is the location picker.
     */
    private static final int REQUESTCODE_FAV_STORE = 2;
    private static final int REQUESTCODE_OPENSTORE = 1;
    /**
     * Page size sent to the server; loadMore also uses it to turn the number of loaded stores into
     * a page index.
     */
    private int PAGE_COUNT = 30;
    /**
     * Zero-based, because the request sends mPageIndex + 1, so the first call asks for page "1".
     */
    private int mPageIndex = 0;
    private ListView mList;
    private String mGps;
    /**
     * Location being searched. Its GPS string is split on commas, with index 1 read as latitude
     * and index 0 as longitude by getLocation and showLocationFragment.
     */
    private StoreAddressInfo mStoreAddress;
    /**
     * Always the array last passed to setData; the click and favorite handlers look stores up in
     * it by position or by id.
     */
    private FriendStoreNear[] mFriendStoreNearList = null;
    private NormalStoresAdapter mNormalStoresAdapter = null;
    /**
     * Set after a new location is chosen, so the next non-empty result scrolls the list back to
     * the top.
     */
    private boolean mResetPos = false;
    /**
     * Kept until initData hands it to the map view, which is only initialized when a GPS fix
     * exists.
     */
    private Bundle mSavedInstanceState;
    private View mLoadingFooterView;
    private String mSearchTxt;
    private CustomMapView mMapLayout;
    private LinearLayout mListLayout;
    private TextView tv_address;
    private ImageButton ib_Location;
    private RelativeLayout noDataTip;
    private static final int REQUESTCODE_SELECT_LOCATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        setContentView(R.layout.findstore_normal_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(R.string.store_of_friends);

        // May be null when the caller passes no "storeAddress" extra; initData then builds one
        // from the current GPS fix.
        mStoreAddress = (StoreAddressInfo) getIntent().getSerializableExtra("storeAddress");

        // initView must run first, because initData uses mList, mMapLayout and tv_address, which
        // initView looks up.
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapLayout.onDestroy();
        // Drops the shared page cache so the next opening of this screen starts from an empty list
        // instead of appending to old results.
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

    private void initData() {
        mNormalStoresAdapter = new NormalStoresAdapter();
        mNormalStoresAdapter.setFavListener(this);
        mList.setAdapter(mNormalStoresAdapter);

        // A value of "0,0,0" is handled the same as null: no map setup and no load happen, and
        // only a failure tip is shown.
        mGps = GpsManager.formatGps(GpsManager.getInstance().getCurrentLocation());

        if (mGps != null && !mGps.equals("0,0,0")) {
            mMapLayout.initView(mSavedInstanceState);
            // A caller-provided address is kept, and setCurrentPostion searches around its GPS
            // and shows its detail text.
            if (mStoreAddress == null) {
                mStoreAddress = new StoreAddressInfo();
                mStoreAddress.setGps(mGps);
            }
            setCurrentPostion();
        } else {
            T.show(getString(R.string.home_load_gps_fail), 500);
            setAddress(getString(R.string.home_load_gps_fail_tip));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_friend_store_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.findstore_search) {
            Intent intent = new Intent(this, FindStoreSearchActivity.class);
            intent.putExtra("storeAddress", mStoreAddress);
            intent.putExtra("IsTotalFriend", false);
            intent.putExtra("searchtype", 1);
            startActivity(intent);
        } else if (item.getItemId() == R.id.findstore_view_mode_switch) {
            // One item toggles list and map. Its icon always shows the mode a tap switches to, so
            // while the list is visible it shows the map-mode icon.
            if (mListLayout.getVisibility() == View.GONE) {
                item.setIcon(R.drawable.general_title_button_map_mode);
                mListLayout.setVisibility(View.VISIBLE);
                mMapLayout.setVisibility(View.GONE);
            } else {
                item.setIcon(R.drawable.general_title_button_list_mode);
                mListLayout.setVisibility(View.GONE);
                mMapLayout.setVisibility(View.VISIBLE);
            }
        } else
            flag = super.onOptionsItemSelected(item);

        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_SELECT_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                // Clearing both cached arrays makes the next response replace the list instead of
                // being appended to stores from the old location.
                mResetPos = true;
                mPageIndex = 0;
                FindStoreNearControl.getInstance().setAllFriendStoreNear(null);
                FindStoreNearControl.getInstance().setFriendStoreNear(null);

                // The picker returns the new StoreAddressInfo under "location", and its GPS string
                // becomes the new search center.
                mStoreAddress = (StoreAddressInfo) data.getSerializableExtra("location");
                mGps = mStoreAddress.getGps();
                String address = mStoreAddress.getDetail();
                setAddress(address);
                loadFriendNearbyStore(mGps);
            }

        } else if (requestCode == REQUESTCODE_FAV_STORE) {

            // data is null when the confirmation screen closes without a result, and then nothing
            // is updated.
            if (data != null) {
                StoreBase tStoreBase = (StoreBase) data.getSerializableExtra("savestorebase");
                if (tStoreBase != null) {
                    updateFavStatus(tStoreBase);
                }
            }
        } else if (requestCode == REQUESTCODE_OPENSTORE) {
            if (data != null) {
                Bundle tBundle = data.getExtras();
                // The store screen reports whether the store is now favorited. Only the first
                // store with a matching id is updated, and both the adapter and that store's map
                // marker are refreshed.
                boolean isadd = tBundle.getBoolean("isadd");
                int storeid = tBundle.getInt("storeid");
                if (mFriendStoreNearList != null) {
                    for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
                        if ((aFriendStoreNear.getStoreBase().getId() == storeid)) {
                            aFriendStoreNear.getStoreBase().setIs_add(isadd ? 1 : 0);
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

    @Override
    protected void onKeyBack() {
        finish();
    }

    @Override
    protected void onGestureBack() {

    }

    @Override
    protected void onHandleMessage(Message aMsg) {

    }

    /**
     * Opens the location picker centered on the current search point; its reply arrives in
     * onActivityResult under REQUESTCODE_SELECT_LOCATION.
     */
    public void showLocationFragment() {
        if (mStoreAddress == null) {
            // Without a fix or an address the picker opens on a default center, as in FindStoreActivity.
            LocationUtils.selectLocation(this, 39.90923, 116.397428, REQUESTCODE_SELECT_LOCATION);
            return;
        }

        String[] position = mStoreAddress.getGps().split(",");
        LocationUtils.selectLocation(this, Double.valueOf(position[1]), Double.valueOf(position[0]),
                REQUESTCODE_SELECT_LOCATION);

    }

    /*
     * 获取当前坐标
     */
    private void setCurrentPostion() {
        // Uses the live fix when the address was built from it, so its address fills the label
        // and its formatted GPS drives the search; otherwise the stored address and its GPS are used.
        AMapLocation t = GpsManager.getInstance().getCurrentLocation();
        if (t != null && mGps.equals(mStoreAddress.getGps())) {
            String address = t.getAddress();
            mStoreAddress.setDetail(address);
            setAddress(address);
            loadFriendNearbyStore(GpsManager.formatGps(t));
        } else {
            mGps = mStoreAddress.getGps();
            String address = mStoreAddress.getDetail();
            setAddress(address);
            loadFriendNearbyStore(mGps);
        }
        // The map gets the address object only after any detail update above.
        mMapLayout.setAddress(mStoreAddress);
    }

    /**
     * Requests page mPageIndex + 1 with PAGE_COUNT items around aGps, filtered by mSearchTxt.
     */
    public void loadFriendNearbyStore(String aGps) {
        // The blocking progress dialog appears only while nothing is cached; later pages rely on
        // the list footer instead.
        if (FindStoreNearControl.getInstance().getFriendStoreNear() == null) {
            showLoadingProgressDialog(R.string.waiting);
        }
        ApiStore.getInstance().getFriendStoreOnSearch(this, aGps, mSearchTxt, (mPageIndex + 1) + "",
                PAGE_COUNT + "", new OnFriendStoreNearListener() {
                    @Override
                    public void onSuccess(FriendStoreNear[] aFriendStoreNearList) {
                        if (aFriendStoreNearList != null) {
                            // Append the new page to the stores already loaded
                            int addCount = aFriendStoreNearList.length;
                            int lastCount = 0;

                            FriendStoreNear[] lastList = FindStoreNearControl.getInstance().getFriendStoreNear();
                            if (lastList != null)
                                lastCount = lastList.length;

                            // For example, 30 cached plus 30 new stores give a 60-element array,
                            // with the new stores at indexes 30 to 59.
                            FriendStoreNear[] newData = new FriendStoreNear[addCount + lastCount];
                            int i = 0;
                            for (i = 0; i < lastCount; i++) {
                                newData[i] = lastList[i];
                            }

                            for (i = 0; i < addCount; i++) {
                                newData[i + lastCount] = aFriendStoreNearList[i];
                            }

                            // The merged array goes back into the shared cache so loadMore can
                            // compute the next page from its length.
                            FindStoreNearControl.getInstance().setFriendStoreNear(newData);

                            setData(newData);
                        } else if (FindStoreNearControl.getInstance().getFriendStoreNear() != null) {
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
                        T.showLong(FindFriendStoreActivity.this, ErrorCode.getErrorStr(FindFriendStoreActivity.this,
                                aResponseCode));
                        dismissProgressDialog();
                        // If nothing has loaded yet, a failure closes the screen; otherwise the
                        // stores already shown stay visible.
                        if (FindStoreNearControl.getInstance().getFriendStoreNear() == null) {
                            finish();
                            FindStoreNearControl.getInstance().setFriendStoreNear(null);
                        }
                        mLoadingFooterView.setVisibility(View.GONE);
                    }
                });

    }

    public StoreAddressInfo getAddress() {
        return mStoreAddress;
    }

    /**
     * 获取坐标位置
     */
    public LatLng getLocation() {
        // Without a chosen address, the live fix is used directly.
        if (mStoreAddress == null) {
            AMapLocation t = GpsManager.getInstance().getCurrentLocation();

            return new LatLng(t.getLatitude(), t.getLongitude());
        }
        String[] position = mStoreAddress.getGps().split(",");
        return new LatLng(Double.valueOf(position[1]), Double.valueOf(position[0]));
    }

    /**
     * Derives the page from the number of cached stores. With 60 loaded and PAGE_COUNT 30,
     * mPageIndex becomes 2 and page 3 is requested; with nothing cached, the index stays as it
     * was.
     */
    public void loadMore() {
        FriendStoreNear[] list = FindStoreNearControl.getInstance().getFriendStoreNear();
        if (list != null && list.length > 0) {
            // A partly filled last page means there is nothing more to load.
            if (list.length % PAGE_COUNT != 0) {
                mLoadingFooterView.setVisibility(View.GONE);
                return;
            }
            mPageIndex = list.length / PAGE_COUNT;
        }
        loadFriendNearbyStore(mStoreAddress.getGps());
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.listview);
        ib_Location = (ImageButton) findViewById(R.id.address_location);
        ib_Location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLocationFragment();
            }
        });
        tv_address = (TextView) findViewById(R.id.tv_address);
        noDataTip = (RelativeLayout) findViewById(R.id.error);

        mList.setOnScrollListener(this);
        // The footer starts hidden, and its visibility also marks whether a page load is in
        // progress.
        mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer, null);
        mLoadingFooterView.setVisibility(View.GONE);
        mList.addFooterView(mLoadingFooterView);
        mList.setOnItemClickListener(this);

        mListLayout = (LinearLayout) findViewById(R.id.listLayout);
        mMapLayout = (CustomMapView) findViewById(R.id.mapLayout);
        mMapLayout.setFavListener(this);
    }

    /**
     * Sets is_add to 1 on the store in the current array whose id matches the saved one, then
     * refreshes the list and that store on the map.
     */
    private void updateFavStatus(StoreBase aStoreBase) {
        if (null != mFriendStoreNearList) {
            for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
                if ((aFriendStoreNear.getStoreBase().getId() == aStoreBase.getId())) {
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
     * A non-null array, even an empty one, goes to both the adapter and the map and shows the
     * list; null hides the list and shows the no-data tip.
     */
    public void setData(FriendStoreNear[] aFriendStoreNearList) {
        mFriendStoreNearList = aFriendStoreNearList;
        if (aFriendStoreNearList != null) {
            mNormalStoresAdapter.setData(aFriendStoreNearList);
            // The jump to the top happens once per location change, and only when the new result
            // contains stores.
            if (mResetPos && aFriendStoreNearList.length > 0) {
                mList.setSelection(0);
                mResetPos = false;
            }
            mMapLayout.initFriendsNearStore(aFriendStoreNearList);
            noDataTip.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
        // Hiding the footer here lets onScrollStateChanged start the next load again.
        mLoadingFooterView.setVisibility(View.GONE);
    }

    public void Clear() {

    }

    @Override
    public void onGotoSaveStoreState(StoreBase aStore) {
        // These static StoreUtils fields are set before the confirmation screen opens; its reply
        // returns under REQUESTCODE_FAV_STORE with the store in "savestorebase".
        StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.SEARCH_NEARBY;
        StoreUtils.mStoreBelongUserID = aStore.getBelongUserid();
        StoreUtils.gotoConfirmStoreInfo(this, aStore, REQUESTCODE_FAV_STORE);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // 当不滚动时
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // 判断滚动到底部
            int headercount = mList.getHeaderViewsCount();
            int footercount = mList.getFooterViewsCount();
            // Counts only real store rows, so an empty list never triggers paging.
            int count = view.getCount() - headercount - footercount;
            if (count <= 0)
                return;
            // getCount includes the footer, so the last position is the footer row; with 30 stores
            // and one footer, the last position is 30.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                // The visible footer acts as a guard, so repeated idle events at the bottom start
                // only one load until setData hides it again.
                if (mLoadingFooterView.getVisibility() == View.GONE) {
                    mLoadingFooterView.setVisibility(View.VISIBLE);
                    loadMore();
                }
            }
            break;

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Header rows shift the adapter position. The footer row maps to an index past the end of
        // the array, so the bounds check ignores it.
        int position = pos - mList.getHeaderViewsCount();
        if (position >= 0 && mFriendStoreNearList != null && position < mFriendStoreNearList.length) {
            StoreBase aStore = mFriendStoreNearList[position].getStoreBase();
            StoreUtils.showStoreDetailView(this, aStore.getId(), aStore.getBelongUserid(), REQUESTCODE_OPENSTORE);
        }
    }
}
