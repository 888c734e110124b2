/*
 * Lets the user pick a point on an AMap map and either returns it to the caller as a
 * StoreAddressInfo or uses it to create a store on the server. Whenever a position is set or the
 * camera settles, geocodeSearch reverse-geocodes the point and puts a built "current point" item
 * into the nearby list; poiSearch then adds up to 15 POIs within 1000 metres. The search menu
 * sends typed text to input tips, and picking a tip runs a one-result POI search that moves the
 * camera, which starts the same reverse-geocode chain again. Tapping a list row also moves the
 * camera, but mByClickMove, cleared by a delayed handler message, stops that move from
 * re-geocoding. The finish item builds the address from the selected row; in ADDSTORE mode
 * sendData creates the store, and a follow-up dialog offers to share it before the activity
 * finishes with the saved StoreBase.
 */
package com.vellania.location;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnAddStoreListener;
import com.vellania.api.listener.OnSendStoreShareListener;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.City;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreTags;
import com.vellania.radar.SearchLocationAdapter;
import com.vellania.share.FoodShareUtils;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.List;

/**
 * 添加商家处地图选择地址
 */
public class SelectLocationActivity extends BaseActivity implements LocationSource, AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, View.OnClickListener, AMap.OnCameraChangeListener, AdapterView.OnItemClickListener,
        LocationSource.OnLocationChangedListener, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    /**
     * 默认缩效比，标准级别
     */
    private static final int DEFAULT_ZOOM = 18;

    /**
     * Taken from mapView once in onCreate; setUpMap points its click, camera and location-source
     * callbacks back to this activity.
     */
    private AMap aMap;
    private MapView mapView;
    private ListView mNeayByLocationListView;// 附近地址
    private ImageView dingwei;// 定位按钮
    /**
     * City name from the cached GPS fix. It scopes input tips and both POI searches. It stays
     * null when no fix was cached.
     */
    private String mCity = null;// 定位城市
    /**
     * The adapter for the nearby list. getEditPart and getUnEditPart treat selected index 0 as the
     * reverse-geocoded point and read that row from mRegeocodeAddress, not from the adapter.
     */
    private SelectLocationAdapter mSelectLocationAdapter;// 附近地址适配器,有默认一条选中地址
    /**
     * Created lazily by setSearchListContent on the first non-empty tip list, so code that clears
     * it must null-check it first.
     */
    private SearchLocationAdapter mSearchLocationAdapter = null;

    private String TAG = "CREATE_STORE_LOCATION";

    /**
     * mCountryCode, mLogoID, mPhonenumber and mStoreName are filled from intent extras only in
     * ADDSTORE mode. In SELECT mode they stay null or -1.
     */
    private String mCountryCode = null;
    private int mLogoID = -1;
    private String mPhonenumber = null;
    private String mStoreName = null;
    /**
     * The editable street part of the address. updateRemarkView recomputes it on every geocode and
     * row tap, the edit dialog overwrites it, and in ADDSTORE mode it is attached as the remark of
     * the sent address.
     */
    private String mRemarkAddress = null;
    // 是否即时的点击
    private boolean mByClickMove = false;

    /**
     * Assigned in onCreateOptionsMenu. onOptionsItemSelected dereferences it when finish is
     * tapped, so the menu must already be inflated at that point.
     */
    private MenuItem mSearchMenuItem = null;
    private SearchView mSearchView = null;
    /**
     * Overlay list for input tips. setSearchListContent shows it only while there are tips to
     * show.
     */
    private ListView mSearchLocationListView = null;
    // 模式：选择地址还是加商家
    private LocationUtils.SELECTLOCATIONMODE mMode = LocationUtils.SELECTLOCATIONMODE.ADDSTORE;

    // 按键监听定时控制
    private int HANDLER_MOVE_BYUSER = 1;

    private TextView shoplocation = null;
    private TextView mRemarkAddressView = null;
    /**
     * Made visible when a nearby POI search starts. Every POI callback hides it again, whether the
     * search succeeded, failed or returned nothing.
     */
    private View mLoadingView = null;
    // 缓存选取点的地址
    private RegeocodeAddress mRegeocodeAddress = null;
    // 最近一次查询的点: 之前的点的结果晚到时不再覆盖列表
    private LatLonPoint mSearchPoint = null;
    // 创建成功后的商家信息
    private StoreBase mSavedStoreBase = null;
    // 创建商家时使用的城市ID
    private String mSavedCityId = null;

    /**
     * Reads the mode and store extras and sizes the map to a third of the screen. It then wires
     * the list, button and map listeners and builds the adapter. Finally it centres the map on the
     * passed coordinates or, if none were passed, on the cached GPS fix.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location_layout);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded, and onCreate must reach it before getMap is
        // used in setUpMap.
        mapView.onCreate(savedInstanceState);
        Bundle tBundle = getIntent().getExtras();
        // The intent must carry extras that include a "mode" entry holding a SELECTLOCATIONMODE
        // value.
        mMode = (LocationUtils.SELECTLOCATIONMODE) (tBundle.get("mode"));
        if (mMode == LocationUtils.SELECTLOCATIONMODE.ADDSTORE) {
            mCountryCode = tBundle.getString("code");
            mPhonenumber = tBundle.getString("phone");
            mLogoID = tBundle.getInt("logoid");
            mStoreName = tBundle.getString("name");
            // String.replace substitutes every literal "%" in the title resource with the store
            // name; no format specifiers are used.
            getSupportActionBar().setTitle(getString(R.string.store_location).replace("%", mStoreName));
        } else {
            // SELECT mode hides the remark editor container. updateRemarkView still writes into
            // its text view.
            findViewById(R.id.shoplocation_remark_container).setVisibility(View.GONE);
            getSupportActionBar().setTitle(getString(R.string.location));
        }
        getSupportActionBar().show();
        mNeayByLocationListView = (ListView) findViewById(R.id.nearby_location_listview);
        mLoadingView = findViewById(R.id.nearby_location_listview_loading);
        // 设置地图高度为屏幕适中
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mapView.getLayoutParams();
        // The map height is a third of the screen height by integer division; for example, a 1920
        // px screen gives a 640 px map.
        params2.height = PublicFunction.getScreenHeight() / 3;
        mapView.setLayoutParams(params2);

        dingwei = (ImageView) findViewById(R.id.dingwei);

        dingwei.setOnClickListener(this);

        mNeayByLocationListView.setOnItemClickListener(this);

        mSearchLocationListView = (ListView) findViewById(R.id.nearby_location_search_location);
        mSearchLocationListView.setOnItemClickListener(this);
        // aMap is null on a fresh create, so setUpMap runs once per activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        // The adapter must exist before setPostion or setCurrentPostion runs below, because
        // geocodeSearch clears it straight away.
        mSelectLocationAdapter = new SelectLocationAdapter();
        mSelectLocationAdapter.setMode(mMode);
        mNeayByLocationListView.setAdapter(mSelectLocationAdapter);

        shoplocation = (TextView) findViewById(R.id.shoplocation);
        mRemarkAddressView = (TextView) findViewById(R.id.shoplocation_remark);
        shoplocation.setText("\"" + mStoreName + "\" " + getString(R.string.addshop_address));
        findViewById(R.id.shoplocation_remark_edit).setOnClickListener(this);

        // 设置初始，优先采用上级传递的，找不到就用当前位置
        if (tBundle.containsKey("lat") || tBundle.containsKey("lng")) {
            double aLat = tBundle.getDouble("lat");
            double aLng = tBundle.getDouble("lng");
            setPostion(aLat, aLng);
            // 城市要初始化，便于后续搜索一致性要求
            initCurrentCity();
        } else {
            // If GpsManager has no cached fix, this positions nothing and the list stays empty.
            setCurrentPostion();
        }
    }

    /**
     * 设置当前的位置到地图，gps坐标
     * 
     * @param aLat
     * @param aLng
     */
    private void setPostion(double aLat, double aLng) {
        // Centres the map on the given coordinates without changing the zoom set in setUpMap. It
        // then starts the reverse-geocode and nearby-POI chain for that exact point.
        LatLonPoint latLonPoint = new LatLonPoint(aLat, aLng);
        LatLng tLatLng = new LatLng(aLat, aLng);
        // 移动到当前位置
        CameraUpdate tCameraUpdate = CameraUpdateFactory.changeLatLng(tLatLng);
        aMap.moveCamera(tCameraUpdate);
        geocodeSearch(latLonPoint);
        deactivate();
    }

    /**
     * 用GPS定位设置当前城市
     */
    private void initCurrentCity() {
        // Updates only mCity and does not move the map; with no cached fix, mCity keeps its
        // previous value.
        AMapLocation t = GpsManager.getInstance().getCurrentLocation();
        if (t != null) {
            mCity = t.getCity();
        }
    }

    /**
     * 设置当前定位的地理详细信息及地址
     */
    private void setCurrentPostion() {
        // Also runs when the dingwei button is tapped, so each tap refreshes mCity from the latest
        // cached fix and re-centres the map.
        AMapLocation t = GpsManager.getInstance().getCurrentLocation();
        if (t != null) {
            mCity = t.getCity();
            LatLonPoint latLonPoint = new LatLonPoint(t.getLatitude(), t.getLongitude());
            // 移动到当前位置
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(t.getLatitude(), t.getLongitude())));
            geocodeSearch(latLonPoint);
            deactivate();
        }
    }

    /**
     * Runs a tip request on submit. Returning false leaves the SearchView's default submit
     * handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchPosition(query);
        return false;
    }

    /**
     * Runs a tip request on every text change, including when the text is cleared.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchPosition(newText);
        return false;
    }

    /**
     * 根据用户输入，提示搜索出相应的信息，匹配提示，并非真正的详细搜索
     * 
     * @param aSearchContent
     */
    private void searchPosition(String aSearchContent) {
        // Every call creates a new Inputtips request. Only a result code of 0 updates the list;
        // other codes are dropped without a toast, unlike the POI searches.
        Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {

            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                if (rCode == 0) {
                    setSearchListContent(tipList);
                }
            }
        });
        try {
            // The request is scoped to mCity. On AMapException the error is only logged, and the
            // tip list keeps its previous content.
            inputTips.requestInputtips(aSearchContent, mCity);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置搜索匹配的列表结果
     * 
     * @param aTipList
     */
    private void setSearchListContent(List<Tip> aTipList) {
        // A non-empty list shows the overlay and replaces its rows. A null or empty list clears
        // the adapter and hides the overlay; collapsing the search and picking a tip both rely on
        // this branch.
        if (aTipList != null && aTipList.size() > 0) {
            mSearchLocationListView.setVisibility(View.VISIBLE);
            if (mSearchLocationAdapter == null) {
                mSearchLocationAdapter = new SearchLocationAdapter();
                mSearchLocationListView.setAdapter(mSearchLocationAdapter);
            } else {
                mSearchLocationAdapter.clear();
            }
            mSearchLocationAdapter.setData(aTipList);
        } else {
            if (mSearchLocationAdapter != null) {
                mSearchLocationAdapter.clear();
                mSearchLocationAdapter.notifyDataSetChanged();
            }
            mSearchLocationListView.setVisibility(View.GONE);
        }
    }

    /**
     * 真正的搜索到地址
     * 
     * @param str
     */
    private void doSearchQuery(String str) {
        // Fetches a single POI (page size 1, page 0) for the tip name within mCity and only moves
        // the camera. The list is rebuilt by onCameraChangeFinish, which calls geocodeSearch
        // unless a row tap set mByClickMove.
        final PoiSearch.Query tquery = new PoiSearch.Query(str, "", mCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        tquery.setPageSize(1);// 设置每页返回个数
        tquery.setPageNum(0);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, tquery);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        // A result whose query differs from this request is ignored.
                        if (result.getQuery().equals(tquery)) {// 是否是同一条
                            List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            if (poiItems != null && poiItems.size() > 0) {
                                // Only the first POI is used. An empty result leaves the map where
                                // it is, with no message.
                                LatLonPoint latLon = poiItems.get(0).getLatLonPoint();
                                // 移动到当前位置
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLon.getLatitude(),
                                        latLon.getLongitude())));
                            }
                        }
                    }
                } else {
                    // Any non-zero result code is shown as the unknown-error text followed by the
                    // code.
                    T.showLong(SelectLocationActivity.this, getString(R.string.unknow_error) + rCode);
                }

            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * 根据坐标搜索附近地址信息
     * 
     * @param aLatLonPoint
     */
    private void poiSearch(final LatLonPoint aLatLonPoint, final PoiItem aCurrentPoiItem) {
        // Nearby search: empty keyword, a category taken from a resource, city mCity, up to 15
        // results from page 0, limited to a 1000 m circle around the point.
        PoiSearch.Query tquery = new PoiSearch.Query("", getString(R.string.map_search_key), mCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        tquery.setPageSize(15);// 设置每页返回个数
        tquery.setPageNum(0);// 设置查询页码
        tquery.setLimitGroupbuy(true);
        // A final alias so the anonymous listener can check that the result belongs to this query.
        final PoiSearch.Query mquery = tquery;

        PoiSearch poiSearch = new PoiSearch(this, tquery);
        poiSearch.setBound(new PoiSearch.SearchBound(aLatLonPoint, 1000));// 设置查询邻近搜索，1公里范围内
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (aMap == null || mSelectLocationAdapter == null || aLatLonPoint != mSearchPoint) {
                    return;
                }
                if (rCode == 0) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        if (result.getQuery().equals(mquery)) {// 是否是同一条
                            List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            if (poiItems != null && poiItems.size() > 0) {
                                // The map is cleared only when POIs came back. The my-location
                                // icon style is then set again by setmylocation.
                                aMap.clear();
                                setmylocation();
                                // Gives the adapter the POIs plus the built current-point item. If
                                // nothing came back, the list keeps only the current point set
                                // earlier in geocodeSearch.
                                mSelectLocationAdapter.setData(poiItems, aCurrentPoiItem);
                                mNeayByLocationListView.smoothScrollToPosition(0);
                            }
                        }
                    }
                } else {
                    T.showLong(SelectLocationActivity.this, getString(R.string.unknow_error) + rCode);
                }
                // Runs for every outcome for the latest point, so the loading view never stays
                // visible after its response.
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * 响应逆地理编码 设置当前定位的地址描述
     * 
     * @param latlonPoint
     */
    private void geocodeSearch(final LatLonPoint latlonPoint) {
        // Empties the list at once so rows from the previous point disappear while the
        // reverse-geocode request is pending.
        mSelectLocationAdapter.clear();
        mSearchPoint = latlonPoint;
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 1000, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (mSelectLocationAdapter == null || latlonPoint != mSearchPoint) {
                    return;
                }
                if (rCode == 0) {
                    // Cached for getEditPart and getUnEditPart, which read it whenever row 0 is
                    // selected.
                    mRegeocodeAddress = result.getRegeocodeAddress();
                    if (result != null && mRegeocodeAddress != null) {
                        // 获取到门牌号
                        String roadAddress = "";
                        if (mRegeocodeAddress.getStreetNumber() != null) {
                            String roadnumber = mRegeocodeAddress.getStreetNumber().getNumber();
                            String endFix = getString(R.string.remark_address_streenumber);
                            // 门牌号自动加上后缀
                            if (roadnumber != null && roadnumber.length() > 0 && !roadnumber.endsWith(endFix)) {
                                roadnumber = roadnumber + endFix;
                            }
                            // The street and number are joined with no separator; for example,
                            // street "Main Rd" and number "12" plus the suffix become "Main Rd12"
                            // followed by the suffix.
                            String street = mRegeocodeAddress.getStreetNumber().getStreet();
                            roadAddress = (street != null ? street : "") + (roadnumber != null ? roadnumber : "");
                        }
                        // Builds the row for the exact queried point with an empty id, title and
                        // snippet. Its AdName holds the district plus the street address, and the
                        // codes, city and province come from the reverse-geocode.
                        PoiItem currentPoiItem = new PoiItem("", latlonPoint, "", "");
                        currentPoiItem.setAdCode(mRegeocodeAddress.getAdCode());
                        currentPoiItem.setAdName(mRegeocodeAddress.getDistrict() + roadAddress);
                        currentPoiItem.setCityCode(mRegeocodeAddress.getCityCode());
                        currentPoiItem.setCityName(mRegeocodeAddress.getCity());
                        currentPoiItem.setProvinceName(mRegeocodeAddress.getProvince());

                        // Refreshes the remark text from the new address before the list rows
                        // change.
                        updateRemarkView();
                        // Until nearby POIs arrive, the list shows only the current point.
                        mSelectLocationAdapter.setData(null, currentPoiItem);
                        mLoadingView.setVisibility(View.VISIBLE);
                        // Starts the nearby POI search around the same point, carrying the
                        // current-point item along so poiSearch can keep it in the list.
                        poiSearch(latlonPoint, currentPoiItem);
                    }
                } else {
                    T.showLong(SelectLocationActivity.this, getString(R.string.unknow_error) + rCode);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
    }

    /**
     * Inflates the menu and hooks up the search item. If the action view is not a SearchView, no
     * query listener is attached and typing produces no tips.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options; this adds items to the action bar, if it present
        getMenuInflater().inflate(R.menu.select_location_top_right, menu);
        mSearchMenuItem = menu.findItem(R.id.select_location_search);// 查找搜索菜单ID
        // The expand and collapse callbacks come back to this activity; collapsing clears the tip
        // overlay.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, this);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setQueryHint(getString(R.string.top_right_menu_search));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * canClick and setClick debounce repeated taps. A blocked tap still returns true, so the event
     * is consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rRet = true;
        if (canClick()) {
            setClick();
            int id = item.getItemId();
            if (id == android.R.id.home) {
                finish();
            } else if (id == R.id.select_location_finish) {
                // While search is expanded, finish only collapses it, so a second tap is needed to
                // submit the address.
                if (mSearchMenuItem.isActionViewExpanded()) {
                    mSearchMenuItem.collapseActionView();
                } else {
                    // 完成处理，回传选择到的地址
                    PoiItem aPoiItem = mSelectLocationAdapter.getSelectedItem();
                    if (aPoiItem != null) {
                        String city = aPoiItem.getCityName();
                        String province = aPoiItem.getProvinceName();
                        StoreAddressInfo tAddress = new StoreAddressInfo();
                        // The city-unit text is removed from the city name wherever it appears. If
                        // the city is null, the province is used as the city.
                        tAddress.setCity(city != null ? city.replace(getString(R.string.city_unit), "") : province);
                        tAddress.setDistrict(aPoiItem.getProvinceName());
                        tAddress.setSubcity(aPoiItem.getAdName());
                        tAddress.setRoad(aPoiItem.getTitle());
                        // The detail string is province, then city if it differs from the province
                        // (with the unit removed), then AdName plus snippet. For example, province
                        // "P", city "C" with the unit suffix, AdName "D" and snippet "S" give
                        // "PCDS".
                        String detail = "";
                        if (province != null) {
                            detail = province;
                        }
                        if (city != null && !city.equals(province)) {
                            detail += city.replace(getString(R.string.city_unit), "");
                        }
                        String detailmore = aPoiItem.getAdName() + aPoiItem.getSnippet();
                        if (detailmore != null && detailmore.length() > 0) {
                            detail += detailmore;
                        } else {
                            detail += aPoiItem.getTitle();
                        }
                        // formatGps is given longitude first, then latitude.
                        String gps = PublicFunction.formatGps(aPoiItem.getLatLonPoint().getLongitude(), aPoiItem
                                .getLatLonPoint().getLatitude());
                        tAddress.setDetail(detail);
                        tAddress.setGps(gps);
                        // SELECT mode returns the address in the "location" extra with RESULT_OK
                        // and closes.
                        if (mMode == LocationUtils.SELECTLOCATIONMODE.SELECT) {
                            Intent i = new Intent();
                            i.putExtra("location", tAddress);
                            setResult(RESULT_OK, i);
                            finish();
                        } else if (mMode == LocationUtils.SELECTLOCATIONMODE.ADDSTORE) {
                            tAddress.setRemark(mRemarkAddress);
                            // When both a country code and a phone number are non-empty, sendData
                            // takes the regular add path. Otherwise it uses the
                            // store-without-phone path.
                            if (mCountryCode != null && mCountryCode.length() > 0 && mPhonenumber != null
                                    && mPhonenumber.length() > 0) {
                                sendData(tAddress, false);
                            } else {
                                sendData(tAddress, true);
                            }
                        }
                    } else {
                        // Nothing is selected, so only a toast is shown and the screen stays open.
                        T.showLong(R.string.addshop_add_location_null);
                    }
                }
            } else {
                rRet = super.onOptionsItemSelected(item);
            }
        }
        return rRet;
    }

    /**
     * Sets up the map
     */
    private void setUpMap() {
        // Sets the my-location icon, registers this activity for the map callbacks and sets zoom
        // to DEFAULT_ZOOM. It hides the built-in location button and zoom controls, since dingwei
        // does the re-centring, and turns on the my-location layer.
        setmylocation();
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setLocationSource(this);
        // The zoom is set only here; later camera moves use changeLatLng, which keeps it.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);

    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the MapView as its lifecycle requires.
        mapView.onResume();

    }

    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause to the MapView before calling deactivate.
        mapView.onPause();
        deactivate();
    }

    /**
     * Called to save the state of the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state into the same bundle it later receives in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Destroys the MapView and then drops the activity's references to views, adapters and
        // extras.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        aMap = null;
        mapView = null;
        mNeayByLocationListView = null;
        mCity = null;
        dingwei = null;
        mSelectLocationAdapter = null;
        mSearchLocationAdapter = null;
        TAG = null;
        mCountryCode = null;
        mPhonenumber = null;
        mStoreName = null;
        mRemarkAddress = null;
        mSearchMenuItem = null;
        mSearchView = null;
        mSearchLocationListView = null;
        mMode = null;
        shoplocation = null;
        mRemarkAddressView = null;

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {

    }

    @Override
    public void deactivate() {

    }

    /**
     * Returning false leaves marker clicks to the map's default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Debounced like the menu. dingwei re-centres on the cached GPS fix; the remark edit button
     * opens the editor dialog.
     */
    @Override
    public void onClick(View v) {
        if (canClick()) {
            setClick();
            if (v.getId() == R.id.dingwei) {
                setCurrentPostion();
            } else if (v.getId() == R.id.shoplocation_remark_edit) {
                // 弹出修改框
                showEditAddressDialog();
            }
        }
    }

    /**
     * Finishes without setting a result, so the caller gets Android's default RESULT_CANCELED.
     */
    @Override
    protected void onKeyBack() {
        finish();
    }

    /**
     * 添加定位蓝色小点
     */
    private void setmylocation() {
        // Applies the custom icon for the my-location dot. It runs at setup and again after each
        // aMap.clear in poiSearch.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.add_cate_shop_select_map_me_location_icon));// 设置小蓝点的图标
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 更新UI的地址显示
     */
    private void updateRemarkView() {

        // Recomputes the editable part from the current selection, which replaces any text entered
        // earlier in the edit dialog. The view shows the fixed part followed by the editable part,
        // with null parts shown as empty.
        mRemarkAddress = getEditPart();
        String uneditstr = getUnEditPart();
        mRemarkAddressView.setText((uneditstr != null ? uneditstr : "")
                + (mRemarkAddress != null ? mRemarkAddress : ""));
    }

    /**
     * 获得地址的可编辑部分
     * 
     * @return
     */
    private String getEditPart() {
        // For row 0 with a cached reverse-geocode, returns the street plus the house number with
        // its suffix; for other rows, returns the selected POI's snippet. Returns null when there
        // is no street number or no selected item.
        String ret = null;// 可编辑部分
        int index = mSelectLocationAdapter.getSelectedIndex();
        PoiItem poiItems = null;
        if (index == 0 && mRegeocodeAddress != null) {
            // 固定选中的项目，从搜索的缓存直接获取，否则从列表获取
            if (mRegeocodeAddress.getStreetNumber() != null) {
                String roadnumber = mRegeocodeAddress.getStreetNumber().getNumber();
                String endFix = getString(R.string.remark_address_streenumber);
                // 门牌号自动加上后缀
                if (roadnumber != null && roadnumber.length() > 0 && !roadnumber.endsWith(endFix)) {
                    roadnumber = roadnumber + endFix;
                }
                String street = mRegeocodeAddress.getStreetNumber().getStreet();
                ret = (street != null ? street : "") + (roadnumber != null ? roadnumber : "");
            }
        } else {
            poiItems = mSelectLocationAdapter.getSelectedItem();
            if (poiItems != null) {
                ret = poiItems.getSnippet();
            }
        }
        return ret;
    }

    /**
     * 获得地址的不可编辑的部分
     * 
     * @return
     */
    private String getUnEditPart() {
        // Joins province, city and district (or, for POI rows, province, city and AdName) with no
        // separators; for example, "Zhejiang", "Hangzhou" and "Xihu" give "ZhejiangHangzhouXihu".
        String ret = null;// 不可编辑部分
        int index = mSelectLocationAdapter.getSelectedIndex();
        PoiItem poiItems = null;
        if (index == 0 && mRegeocodeAddress != null) {
            // 固定选中的项目，从搜索的缓存直接获取，否则从列表获取
            ret = mRegeocodeAddress.getProvince() + mRegeocodeAddress.getCity() + mRegeocodeAddress.getDistrict();
        } else {
            poiItems = mSelectLocationAdapter.getSelectedItem();
            if (poiItems != null) {
                ret = poiItems.getProvinceName() + poiItems.getCityName() + poiItems.getAdName();
            }
        }
        return ret;
    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Each time the camera settles, the new centre is reverse-geocoded and the list rebuilt,
        // unless a row tap within the last 500 ms set mByClickMove.
        if (!mByClickMove) {// 不是即时点击，是用户移动到中心点的
            LatLonPoint latLonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
            geocodeSearch(latLonPoint);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks come from two lists: the tip overlay or the nearby list.
        if (parent == mSearchLocationListView) {
            if (mSearchLocationAdapter != null) {
                Tip t = mSearchLocationAdapter.getItem(position);
                if (t != null) {
                    if (mSearchMenuItem != null) {
                        mSearchMenuItem.collapseActionView();
                    }
                    // Collapses the search, looks up the tip by name so the camera moves there,
                    // then clears and hides the overlay.
                    doSearchQuery(t.getName());
                    setSearchListContent(null);
                }
            }
        } else {
            // Marks the row as selected and centres the map on it without re-geocoding.
            mSelectLocationAdapter.setCheck(position);
            PoiItem tPoiItem = mSelectLocationAdapter.getItem(position);
            // 移动地图中心点到选中的位置，无需去反向解析地址
            LatLonPoint latLon = tPoiItem.getLatLonPoint();
            mByClickMove = true;
            // Removing the pending message first restarts the window, so the flag clears 500 ms
            // after the last tap; for example, taps at 0 ms and 300 ms keep it set until 800 ms.
            removeMessages(HANDLER_MOVE_BYUSER);
            sendEmptyMessageDelayed(HANDLER_MOVE_BYUSER, 500);// 500时间内点击，均不触发地址重新更新
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLon.getLatitude(), latLon.getLongitude())));
            // The remark text comes from the tapped row: the cached reverse-geocode for row 0,
            // otherwise the POI.
            updateRemarkView();
        }
    }

    /**
     * 弹出编辑地址的框
     */
    private void showEditAddressDialog() {
        // The dialog title shows the fixed part, and the editor is filled with the current
        // editable part. Confirming stores the trimmed text and redraws the remark view; cancel
        // and back only close the dialog.
        VellaniaDialog dialog = new VellaniaDialog(this);
        View v = View.inflate(this, R.layout.addshop_edit_location_dialog_view, null);
        dialog.setVellaniaDialogView(v);
        dialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
        // 获得不可编辑部分，显示给用户
        final String finalunEditAddress = getUnEditPart();
        dialog.setShowVellaniaDialogTitle(finalunEditAddress);
        final EditText sendcontent = (EditText) v.findViewById(R.id.edit_location_remark_txt);
        sendcontent.setText(mRemarkAddress);
        dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {

            @Override
            public void OnRightClick(Dialog aDialog) {
                mRemarkAddress = sendcontent.getText().toString().trim();
                mRemarkAddressView.setText(finalunEditAddress + mRemarkAddress);
                aDialog.dismiss();
            }

            @Override
            public void OnLeftClick(Dialog aDialog) {
                aDialog.dismiss();
            }

            @Override
            public void OnBackKeyClick(Dialog aDialog) {
                aDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示完成后填写推荐语的界面
     * 
     * @param aStoreID
     * @param aVellaniaDialog
     */
    private void change2FinishView(final int aStoreID, final VellaniaDialog aVellaniaDialog) {
        // Reuses the given dialog to ask for recommendation text with an empty title. The right
        // button shares the trimmed text, the left shares an empty text, and back skips sharing
        // and returns the saved store with RESULT_OK.
        View v = View.inflate(this, R.layout.addshop_finish_dialog_view, null);
        aVellaniaDialog.setVellaniaDialogView(v);
        final EditText sayView = (EditText) v.findViewById(R.id.addshop_finish_say);
        aVellaniaDialog.setVellaniaDialogTitle("");
        aVellaniaDialog.setLeftString(R.string.reject_sendshare);
        aVellaniaDialog.setRightString(R.string.finish);
        aVellaniaDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {

            @Override
            public void OnRightClick(Dialog aDialog) {
                String sendcontent = sayView.getText().toString().trim();
                // 发送推荐
                shareStore(sendcontent, aStoreID, aDialog);
            }

            @Override
            public void OnLeftClick(Dialog aDialog) {
                shareStore("", aStoreID, aDialog);
                aDialog.dismiss();
            }

            @Override
            public void OnBackKeyClick(Dialog aDialog) {
                Intent i = new Intent();
                if (mSavedStoreBase != null) {
                    i.putExtra("savestorebase", mSavedStoreBase);
                }
                setResult(RESULT_OK, i);
                finish();
                aDialog.dismiss();
            }
        });
    }

    /**
     * 发送商家推荐
     * 
     * @param aContent
     * @param aStoreID
     * @param aDialog
     */
    private void shareStore(String aContent, int aStoreID, final Dialog aDialog) {
        // Shares the new store using the city id used when it was created. If StoreUtils has no owning
        // user id, "0" is sent. Success and failure both finish with RESULT_OK and the saved
        // StoreBase, so the caller receives the created store whatever happens to the share.
        showLoadingProgressDialog(R.string.waiting);
        String city_id = mSavedCityId;
        ApiStore.getInstance().sendStoreShare(this, aStoreID, mStoreName, Integer.valueOf(city_id), mLogoID, aContent,
                1, (StoreUtils.mStoreBelongUserID != null ? StoreUtils.mStoreBelongUserID : "0"),
                StoreUtils.mFavoriteFrom, new OnSendStoreShareListener() {

                    @Override
                    public void onSuccess(ShareBase aShareBase) {
                        aDialog.dismiss();
                        StatiticsUtils.tongji(TAG, StatiticsUtils.SEND_SHARE);
                        if (aShareBase != null) {
                            // A non-null share result is stored locally for the current user
                            // before the activity closes.
                            ShareInfoStorage.getInstance().setShareInfo(FoodShareUtils.ALLFRINED_TYPE, aShareBase,
                                    PublicFunction.getUserId());
                        }

                        Intent i = new Intent();
                        if (mSavedStoreBase != null) {
                            i.putExtra("savestorebase", mSavedStoreBase);
                        }
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        Intent i = new Intent();
                        if (mSavedStoreBase != null) {
                            i.putExtra("savestorebase", mSavedStoreBase);
                        }
                        setResult(RESULT_OK, i);
                        finish();
                        aDialog.dismiss();
                    }

                });
    }

    /**
     * 发送数据给服务器，创建商家
     * 
     * @param aStoreAddress
     * @param isSupplementNumber
     *            是否补充电话号码
     */
    private void sendData(final StoreAddressInfo aStoreAddress, boolean isSupplementNumber) {
        // Looks up the city by the name set in onOptionsItemSelected, which already has the city
        // unit removed. An unknown city only shows the GPS-failure toast and sends nothing.
        String city = aStoreAddress.getCity();
        City tCityInfo = CityInfoStorage.getInstance().getCity(city);
        if (tCityInfo != null) {
            // 开始发送数据
            showLoadingProgressDialog(getResources().getString(R.string.create_store));
            String country_code = PublicFunction.cutString(mCountryCode);
            String phone = mPhonenumber;
            String name = mStoreName;
            int pic_id = mLogoID;
            String city_id = tCityInfo.getId();
            mSavedCityId = city_id;
            String location_store_name = mStoreName;

            // The store-without-phone call passes city_id as a String. The regular add passes it
            // as an Integer and keeps the request handle in mCurrentRequestHandle.
            if (isSupplementNumber) {
                ApiStore.getInstance().addNoPhoneStore(SelectLocationActivity.this, country_code, phone, name, pic_id,
                        city_id, city, aStoreAddress.getLocationDetailString(), aStoreAddress.getGps(),
                        location_store_name, new OnAddStoreListener() {

                            @Override
                            public void onFailure(String aResponseCode) {
                                // On failure the progress dialog is closed and the error code is
                                // mapped to a message; the screen stays open so the user can try
                                // again.
                                dismissProgressDialog();
                                T.showShort(SelectLocationActivity.this,
                                        ErrorCode.getErrorStrResId(SelectLocationActivity.this, aResponseCode));
                            }

                            @Override
                            public void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags) {
                                dismissProgressDialog();
                                // Both success paths save the store locally for the current user,
                                // log a statistics event, keep the StoreBase for the result intent
                                // and open the share dialog with the new store id.
                                StoreInfoStorage.getInstance().setStoreInfo(aStoreDetail.getStoreBase(),
                                        PublicFunction.getUserId(), true);
                                StatiticsUtils.tongji(TAG, StatiticsUtils.ADD_STORE);
                                mSavedStoreBase = aStoreDetail.getStoreBase();

                                VellaniaDialog dialog = new VellaniaDialog(SelectLocationActivity.this);
                                change2FinishView(aStoreDetail.getId(), dialog);
                                dialog.show();
                            }

                        });
            } else {
                mCurrentRequestHandle = ApiStore.getInstance().add(SelectLocationActivity.this, country_code, phone,
                        name, pic_id, Integer.valueOf(city_id), city, aStoreAddress.getLocationDetailString(),
                        aStoreAddress.getGps(), location_store_name, new OnAddStoreListener() {

                            @Override
                            public void onFailure(String aResponseCode) {
                                dismissProgressDialog();
                                T.showShort(SelectLocationActivity.this,
                                        ErrorCode.getErrorStrResId(SelectLocationActivity.this, aResponseCode));
                            }

                            @Override
                            public void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags) {
                                dismissProgressDialog();
                                StoreInfoStorage.getInstance().setStoreInfo(aStoreDetail.getStoreBase(),
                                        PublicFunction.getUserId(), true);
                                StatiticsUtils.tongji(TAG, StatiticsUtils.ADD_STORE);
                                mSavedStoreBase = aStoreDetail.getStoreBase();
                                VellaniaDialog dialog = new VellaniaDialog(SelectLocationActivity.this);
                                change2FinishView(aStoreDetail.getId(), dialog);
                                dialog.show();
                            }
                        });
            }
        } else {
            T.showLong(R.string.home_load_gps_fail_tip);
        }
    }

    /**
     * Empty, so a back gesture does nothing on this screen.
     */
    @Override
    protected void onGestureBack() {

    }

    /**
     * Receiving the delayed message ends the 500 ms window that onItemClick opened, so later
     * camera moves re-geocode again.
     */
    @Override
    protected void onHandleMessage(Message aMsg) {
        if (HANDLER_MOVE_BYUSER == aMsg.what) {
            mByClickMove = false;
        }

    }

    /**
     * Returning true allows the search view to expand.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search clears and hides the tip overlay; returning true allows the
        // collapse.
        setSearchListContent(null);
        return true;
    }

}
