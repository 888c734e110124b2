/*
 * Shows stores saved by the user's friends near a chosen point, as numbered markers on an AMap
 * map, a swipeable card pager and an overlay list. onCreate builds the views and map, then posts a
 * delayed HANDLE_LOCATION message; onHandleMessage calls initCurrentPosition, which reads the
 * GpsManager fix, centres the camera and calls requestStores. The store callback feeds
 * initFriendsNearStore, which rebuilds markers, cards and list from one array. The point can also
 * change through the location picker result, a map long press or a keyword search resolved by a
 * POI query. mStoreViewList and mMarkerOptionsList are filled and cleared together, so entry i of
 * each belongs to the same store; marker clicks, page selection and info windows depend on that
 * pairing.
 */
package com.vellania.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLongClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.midatra.friend.ShowFavListActivity;
import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.midatra.store.StoreFavoriteDialog;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFriendStoreNearListener;
import com.vellania.emoji.EmojiTextView;
import com.vellania.findstore.GotoSaveStoreListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.CircularImage;
import com.vellania.location.GpsInfoListener;
import com.vellania.location.GpsManager;
import com.vellania.location.LocationUtils;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.Poi;
import com.vellania.util.PublicFunction;
import com.vellania.util.SharePreferenceUtil;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements every map, search, sensor, text and adapter callback itself, so each
 * listener registration below passes this activity.
 */
public class FriendshipStoreRadar extends BaseActivity
		implements
			LocationSource,
			AMap.OnMarkerClickListener,
			AMap.InfoWindowAdapter,
			AMap.OnMapClickListener,
			OnClickListener,
			OnPoiSearchListener,
			OnCameraChangeListener,
			android.widget.AdapterView.OnItemClickListener,
			OnLocationChangedListener,
			GpsInfoListener,
			OnQueryTextListener,
			OnActionExpandListener,
			OnMapLongClickListener,
			SensorEventListener,
			GotoSaveStoreListener,
			TextWatcher {
	private final static String TAG = "FriendshipStoreRadar";
	/**
	 * Request codes for startActivityForResult; each one picks a branch in onActivityResult.
	 */
	private final static int REQUESTCODE_SELECT_LOCATION = 1;
	private final static int REQUESTCODE_SELECTCCODE = 2;
	private final static int REQUESTCODE_FAV_STORE = 3;
	private final static int REQUESTCODE_OPENSTORE = 4;
	private AMap aMap;
	private MapView mapView;
	private TextView locationtext;
	private ListView mSearchLocationListView = null;
	private String addressName;
	private PoiSearch poiSearch;
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;// Poi查询条件类
	private ImageView dingwei;
	private String city;
	/**
	 * Holds the Marker objects returned by addMarker, in the same order as mStoreViewList, so one
	 * index finds both a store's marker and its card.
	 */
	private List<Marker> mMarkerOptionsList = null;
	private Marker mGPSMarker;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Pager card views; each card's tag is its FriendStoreNear, read back by setShowPosition, the
	 * info window builders and updateFavStatus.
	 */
	private List<View> mStoreViewList;
	private ViewPager mStoreViewPager;
	private MyPagerAdapter mStoreViewPagerAdapter = null;

	private View mRadarListModeView = null;
	private ListView mRadarStoreListView = null;
	private View mRadarListEmptyView = null;
	private View mRadarListLoadingView = null;
	private RadarListAdapter mRadarListAdapter = null;
	/**
	 * Adapter for the name-filtered subset; afterTextChanged swaps it into the list while the
	 * search text is non-empty.
	 */
	private RadarListAdapter mSelectedRadarListAdapter = null;
	/**
	 * Stays null until the first input tips arrive; setSearchListContent creates it then.
	 */
	private SearchLocationAdapter mSearchLocationAdapter = null;

	private int currentPage = 0;
	private View mRadarLoadingView = null;
	private View mRadarLoadingViewBg = null;
	private Animation mRadarLoadingViewAnimation = null;
	private SearchView mSearchView = null;
	private MenuItem mSearchMenuItem = null;
	private MenuItem mSwitchMenuItem = null;
	/**
	 * True while the list overlay is hidden and the map is in front.
	 */
	private boolean mMapMode = true;
	/**
	 * Set on page selection and cleared by HANDLE_ACTION_USER_MOVE 500 ms later;
	 * onCameraChangeFinish reads it.
	 */
	private boolean mIsActionChangeCamera = false;
	private SharePreferenceUtil mSharePreferenceUtil = null;
	/**
	 * What codes for the messages handled in onHandleMessage.
	 */
	private int HANDLE_LOCATION = 1, HANDLE_ACTION_USER_MOVE = 2;
	/**
	 * Starts at 20 but initFriendsNearStore sets it to the length of each result array.
	 */
	private int MAX_SHOW_STORE_COUNT = 20;
	private EditText mSearchEditText;
	private ImageButton mClearSearchBtn;
	private View[] store_radar_pager = null;
	/**
	 * Full store array from the last successful request, used for name filtering and favourite
	 * updates.
	 */
	private FriendStoreNear[] mAllFriendStoreNear = null;
	/**
	 * Centre used for store requests and for placing the current-position marker; null until a
	 * fix, a picked location, a POI hit or a long press.
	 */
	private LatLng mCurrentSelectedPosition = null;

	// 传感器相关
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Time of the last applied marker rotation; onSensorChanged ignores events within TIME_SENSOR
	 * (100 ms) of it.
	 */
	private long lastTime = 0;
	/**
	 * Last applied heading in degrees, normalised to the range -180 to 180.
	 */
	private float mAngle;
	private final int TIME_SENSOR = 100;

	/**
	 * Shared size and margins for friend avatars and the "more" counter, built in onCreate from
	 * mFavAvatarSize dp.
	 */
	private LinearLayout.LayoutParams mFavAvatarLayoutParams = null;
	private int mFavAvatarSize = 25;
	/**
	 * Number of avatar slots on a card; users past this count are shown as a total instead.
	 */
	private int mFavCountPerLine = 5;

	/**
	 * Centres the camera on the store of card aIndex and opens the matching marker's info window;
	 * any exception, such as an index past either list, is printed and ignored.
	 */
	private void setShowPosition(int aIndex) {
		try {
			FriendStoreNear aFriendStoreNear = (FriendStoreNear) mStoreViewList
					.get(aIndex).getTag();
			double tLatitude = aFriendStoreNear.getStoreBase().getLocation()
					.getLatitude();
			double tLongitude = aFriendStoreNear.getStoreBase().getLocation()
					.getLongitude();
			LatLng tLatLng = new LatLng(tLatitude, tLongitude);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(tLatLng));
			mMarkerOptionsList.get(aIndex).showInfoWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts an asynchronous POI search for the keyword in the current city; the answer arrives in
	 * onPoiSearched, which ignores results whose query is not this one.
	 */
	protected void doSearchQuery(String keyword) {
		currentPage = 0;
		query = new PoiSearch.Query(keyword, "", city);
		// Page size 1 means only the best match is returned, and onPoiSearched uses just that
		// first item.
		query.setPageSize(1);
		query.setPageNum(currentPage);
		poiSearch = new PoiSearch(FriendshipStoreRadar.this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();

	}

	/**
	 * The avatar layout params are built before initView because both list adapters take them in
	 * their constructors.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Square avatars of mFavAvatarSize dp (25) with 3 dp on the left and right.
		mFavAvatarLayoutParams = new LinearLayout.LayoutParams(
				(int) PublicFunction.dip2px(this, mFavAvatarSize),
				(int) PublicFunction.dip2px(this, mFavAvatarSize));
		mFavAvatarLayoutParams.setMargins(
				(int) PublicFunction.dip2px(this, 3), 0,
				(int) PublicFunction.dip2px(this, 3), 0);
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_RADAR);
		mSharePreferenceUtil = new SharePreferenceUtil("city");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar()
				.setLogo(R.drawable.general_title_button_back);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.top_right_menu_friend_store_map);
		mRadarLoadingViewAnimation = AnimationUtils.loadAnimation(this,
				R.anim.radar_loading);
		LinearInterpolator lin = new LinearInterpolator();
		mRadarLoadingViewAnimation.setInterpolator(lin);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.friendship_store_radar);
		mClearSearchBtn = (ImageButton) findViewById(R.id.search_clear_bt);
		mClearSearchBtn.setOnClickListener(this);
		mSensorManager = (SensorManager) MyApplication.context
				.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor reports the azimuth in values[0], which onSensorChanged uses to
		// turn the position marker.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		initView(savedInstanceState);
		showRadarLoading();
		// Registered here and removed only in onDestroy, so rotation updates continue while
		// paused.
		registerSensorListener();
	}

	private void registerSensorListener() {
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this, mSensor);
	}

	/**
	 * Looks up the views, wires both list adapters and the pager, and creates the map;
	 * mapView.onCreate must run before getMap.
	 */
	private void initView(Bundle savedInstanceState) {
		mSearchEditText = (EditText) findViewById(R.id.search_bar_et);
		mSearchEditText.setHint(R.string.search);
		mSearchEditText.addTextChangedListener(this);
		mRadarLoadingView = findViewById(R.id.radar_search_view);
		mRadarLoadingViewBg = findViewById(R.id.radar_search_view_bg);
		mRadarListAdapter = new RadarListAdapter(mFavAvatarLayoutParams,
				mFavCountPerLine);
		mSelectedRadarListAdapter = new RadarListAdapter(mFavAvatarLayoutParams,
				mFavCountPerLine);
		mapView = (MapView) findViewById(R.id.radar_map);
		locationtext = (TextView) findViewById(R.id.radar_localtext);
		mSearchLocationListView = (ListView) findViewById(R.id.radar_search_location);
		dingwei = (ImageView) findViewById(R.id.radar_dingwei);
		dingwei.setOnClickListener(this);
		mSearchLocationListView.setOnItemClickListener(this);
		// mSearchLocationAdapter is still null here, so the tip list has no adapter until
		// setSearchListContent creates one.
		mSearchLocationListView.setAdapter(mSearchLocationAdapter);
		mRadarListModeView = findViewById(R.id.radar_list_mode_view);
		mRadarStoreListView = (ListView) findViewById(R.id.radar_store_listview);
		mRadarListEmptyView = findViewById(R.id.radar_store_listview_empty);
		mRadarListLoadingView = findViewById(R.id.radar_store_listview_loading);
		mRadarStoreListView.setOnItemClickListener(this);
		mRadarStoreListView.setAdapter(mRadarListAdapter);
		mStoreViewPager = (ViewPager) findViewById(R.id.store_pager);
		mStoreViewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.friend_store_radar_margin));
		mStoreViewList = new ArrayList<View>();
		mMarkerOptionsList = new ArrayList<Marker>();
		mStoreViewPagerAdapter = new MyPagerAdapter(mStoreViewList);
		mStoreViewPager.setAdapter(mStoreViewPagerAdapter);
		mStoreViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mRadarListAdapter.setRadarListAdapterListener(this);
		mSelectedRadarListAdapter.setRadarListAdapterListener(this);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			// The null check means the map listeners and camera setup are applied once per
			// activity instance.
			setUpMap();
		}
		// Defers the first location lookup by 200 ms; onHandleMessage handles it.
		sendEmptyMessageDelayed(HANDLE_LOCATION, 200);
	}

	/**
	 * 初始化位置
	 */
	private boolean initCurrentPosition() {
		// Returns true when GpsManager already has a fix; that fix sets the city, the selected
		// point and the camera, then the map location listener is dropped.
		boolean ret = false;
		AMapLocation t = GpsManager.getInstance().getCurrentLocation();
		if (mListener != null && t != null) {
			mListener.onLocationChanged(t);
		}
		if (t != null) {
			city = t.getCity();
			mCurrentSelectedPosition = new LatLng(t.getLatitude(),
					t.getLongitude());
			aMap.moveCamera(CameraUpdateFactory
					.changeLatLng(mCurrentSelectedPosition));
			deactivate();
			ret = true;
			// Stores are requested only while mInitRadarFinish is false; it is set true here, and
			// onHandleMessage sets it back to false after its own call.
			if (!mInitRadarFinish && mCurrentSelectedPosition != null) {
				mInitRadarFinish = true;
				clearData();
				// The API takes "longitude,latitude,0"; for example longitude 116.4 and latitude
				// 39.9 give "116.4,39.9,0".
				String gps = String.valueOf(mCurrentSelectedPosition.longitude)
						+ "," + mCurrentSelectedPosition.latitude + "," + 0;
				requestStores(gps);
			} else
				hideRadarLoading();
		} else {
			hideRadarLoading();
		}
		return ret;
	}

	/**
	 * Reloads stores around mCurrentSelectedPosition, which must be non-null; the old markers and
	 * cards are cleared first so stale ones do not show while loading.
	 */
	private void updateSelectPosition() {
		showRadarLoading();
		clearData();
		String gps = String.valueOf(mCurrentSelectedPosition.longitude) + ","
				+ mCurrentSelectedPosition.latitude + "," + 0;
		requestStores(gps);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search item is hidden after inflation; the in-layout EditText is used to filter
		// store names instead.
		getMenuInflater().inflate(R.menu.radar_top_right, menu);
		mSearchMenuItem = menu.findItem(R.id.search_position);
		mSwitchMenuItem = menu.findItem(R.id.view_mode_switch);
		MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, FriendshipStoreRadar.this);
		mSearchView = (SearchView) mSearchMenuItem.getActionView();
		if (mSearchView != null) {
			mSearchView.setOnQueryTextListener(FriendshipStoreRadar.this);
			mSearchView.setQueryHint(getString(R.string.top_right_menu_search));
		}
		mSearchMenuItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.view_mode_switch) {
			// Toggles between map and list; the icon shows the mode the next tap will switch to.
			mMapMode = !mMapMode;
			mSwitchMenuItem
					.setIcon(mMapMode ? R.drawable.general_title_button_list_mode
							: R.drawable.general_title_button_map_mode);
			if (mRadarListModeView != null) {
				// Slides the list out when returning to the map and in when entering list mode,
				// then sets visibility to match.
				Animation animation = AnimationUtils.loadAnimation(this,
						mMapMode ? R.anim.activity_slide_right_out
								: R.anim.activity_slide_right_in);
				mRadarListModeView.startAnimation(animation);
				mRadarListModeView.setVisibility(mMapMode ? View.GONE
						: View.VISIBLE);
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// setLocationSource(this) makes the map call activate and deactivate on this activity.
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(this);// 设置定位监听
		// Zoom level 16 is applied before any position is known; later moves change only the
		// centre.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setLogoPosition(2);
		aMap.getUiSettings().setZoomPosition(1);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The MapView must get each activity lifecycle call to manage its own rendering.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Sensor updates stop only here, after the map is destroyed.
		unRegisterSensorListener();
	}

	@Override
	public void onLocationChanged(Location aLocation) {
		// Passes fixes on only while a map listener is stored, that is between activate and
		// deactivate.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// Keeps the map's location listener so fixes can be forwarded to its position layer.
		mListener = listener;
	}

	@Override
	public void deactivate() {
		// Clearing the listener stops later fixes from reaching the map layer.
		mListener = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// marker对象被点击时回调的接口，返回true则表示接口已响应事件，否则返回false
		if (mMarkerOptionsList != null) {
			// Markers not in the list, such as the current-position marker, give -1 and leave the
			// pager where it is.
			int offset = mMarkerOptionsList.indexOf(marker);
			if (offset != -1) {
				// Moving the pager lets onPageSelected centre the camera on that store.
				mStoreViewPager.setCurrentItem(offset, false);
			}
		}
		marker.showInfoWindow();
		return true;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = View.inflate(this,
				R.layout.friend_radar_marker_contents, null);
		int index = mMarkerOptionsList.indexOf(marker);
		if (index != -1) {
			FriendStoreNear aFriendStoreNear = (FriendStoreNear) mStoreViewList
					.get(index).getTag();
			render(marker, infoContent, aFriendStoreNear);
		}
		return infoContent;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	private void render(Marker marker, View view,
			FriendStoreNear aFriendStoreNear) {
		// Title and snippet come from the marker, set in initFriendsNearStore; null values become
		// empty text.
		String title = marker.getTitle();
		EmojiTextView titleUi = ((EmojiTextView) view
				.findViewById(R.id.radar_title));
		if (title != null) {
			titleUi.setEmojiText(title);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.radar_snippet));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
		// Tagging the view with the store lets the shared NearStoreClick open its detail page.
		view.setTag(aFriendStoreNear);
		view.setOnClickListener(mNearStoreClick);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = View.inflate(this,
				R.layout.friend_radar_marker_contents, null);
		int index = mMarkerOptionsList.indexOf(marker);
		if (index != -1) {
			FriendStoreNear aFriendStoreNear = (FriendStoreNear) mStoreViewList
					.get(index).getTag();
			render(marker, infoWindow, aFriendStoreNear);
		}
		return infoWindow;
	}

	@Override
	public void onMapClick(LatLng latng) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.radar_dingwei) {
			// Opens the location picker; the chosen address returns in onActivityResult with
			// REQUESTCODE_SELECT_LOCATION.
			LocationUtils.selectLocation(this, REQUESTCODE_SELECT_LOCATION);
		} else if (v.getId() == R.id.search_clear_bt) {
			if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {
				// Clearing the text also fires afterTextChanged, which puts the full store list
				// back.
				mSearchEditText.setText("");
				closeKeyboard();
			}
		}
	}

	/**
	 * Dispatches on the four request codes; each branch does nothing when data is null.
	 */
	@Override
	protected void onActivityResult(int aRequestCode, int resultCode,
			Intent data) {
		if (REQUESTCODE_SELECT_LOCATION == aRequestCode) {
			if (data != null) {
				StoreAddressInfo tAddress = (StoreAddressInfo) data
						.getSerializableExtra("location");
				String gps = tAddress.getGps();
				// The gps string is "longitude,latitude,...", so index 1 is the latitude and index
				// 0 the longitude.
				String[] position = gps.split(",");
				mCurrentSelectedPosition = new LatLng(
						Double.valueOf(position[1]), Double
								.valueOf(position[0]));
				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(mCurrentSelectedPosition));
				// Old markers stay until the response; initFriendsNearStore then clears and
				// rebuilds them.
				requestStores(gps);
			}
		} else if (REQUESTCODE_SELECTCCODE == aRequestCode) {
			if (data != null) {
				// The extra is split on a space and its first two parts go to the dialog.
				String[] selected = data.getStringExtra("selectedcode").split(
						" ");
				if (mStoreFavoriteDialog != null) {
					mStoreFavoriteDialog.updateCountryCode(selected[0],
							selected[1]);
				}
			}
		} else if (aRequestCode == REQUESTCODE_FAV_STORE) {
			if (data != null) {
				StoreBase tStoreBase = (StoreBase) data
						.getSerializableExtra("savestorebase");
				if (tStoreBase != null) {
					T.showLong(R.string.recommend_store_fav_success);
					// The returned StoreBase's is_add value decides the card's button state.
					updateFavStatus(tStoreBase);
				}
			}
		} else if (aRequestCode == REQUESTCODE_OPENSTORE) {
			if (data != null) {
				Bundle tBundle = data.getExtras();
				boolean isadd = tBundle.getBoolean("isadd");
				int storeid = tBundle.getInt("storeid");
				// The detail page reports the store id and whether it is now a favourite, so the
				// card can change in either direction.
				updateFavStatus(storeid, isadd);
			}
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode 0 is success; comparing the query drops answers to an earlier search that arrive
		// late.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null
					&& result.getQuery().equals(query)) {
				poiResult = result;
				List<PoiItem> poiItems = poiResult.getPois();
				List<SuggestionCity> suggestionCities = poiResult
						.getSearchSuggestionCitys();
				if (poiItems != null && poiItems.size() > 0) {
					// Removes all markers and overlays before the new point's stores are loaded.
					aMap.clear();
					Poi poiOverlay = new Poi(aMap, poiItems);
					poiOverlay.removeFromMap();
					poiOverlay.zoomToSpan();
					// The first POI's snippet becomes the shown address and its coordinates the
					// new centre, formatted as "longitude,latitude,0".
					addressName = poiItems.get(0).getSnippet();
					locationtext.setText(addressName);
					LatLonPoint tt = poiItems.get(0).getLatLonPoint();
					mCurrentSelectedPosition = new LatLng(tt.getLatitude(),
							tt.getLongitude());
					String gps = String.valueOf(poiItems.get(0)
							.getLatLonPoint().getLongitude())
							+ ","
							+ poiItems.get(0).getLatLonPoint().getLatitude()
							+ "," + 0;
					clearData();
					requestStores(gps);
				} else if (suggestionCities != null) {
					suggestionCities.size();
				}
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		if (mIsActionChangeCamera) {
		}

	}

	/**
	 * Shows the spinning radar overlay and the list's loading row, hiding the list's empty view.
	 */
	private void showRadarLoading() {
		mRadarLoadingView.setVisibility(View.VISIBLE);
		mRadarLoadingViewBg.setVisibility(View.VISIBLE);
		mRadarLoadingView.startAnimation(mRadarLoadingViewAnimation);
		showListLoading();
	}

	private void showListLoading() {
		mRadarListLoadingView.setVisibility(View.VISIBLE);
		mRadarListEmptyView.setVisibility(View.GONE);
	}

	private void hideListLoading() {
		mRadarListLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Stops the rotation animation before hiding the overlay, then hides the list's loading row.
	 */
	private void hideRadarLoading() {
		if (mRadarLoadingView != null) {
			mRadarLoadingView.clearAnimation();
		}
		mRadarLoadingView.setVisibility(View.GONE);
		mRadarLoadingViewBg.setVisibility(View.GONE);
		hideListLoading();
	}

	/**
	 * Start time of the latest request; a new request overwrites it, so a slower callback measures
	 * from the newer start.
	 */
	long startrequesttime = 0;

	/**
	 * Fetches friends' stores near aGps and keeps the radar animation up for at least 2000 ms from
	 * the start of the request.
	 */
	private void requestStores(String aGps) {
		startrequesttime = PublicFunction.getCurrentTime();
		showRadarLoading();
		ApiStore.getInstance().friendStoreNear(FriendshipStoreRadar.this, aGps,
				new OnFriendStoreNearListener() {

					@Override
					public void onSuccess(
							final FriendStoreNear[] aFriendStoreNearList) {
						long offsettime = PublicFunction.getCurrentTime()
								- startrequesttime;
						// Remaining wait: a reply after 600 ms waits 1400 ms more, while one after
						// 2500 ms gives -500 and is shown at once.
						long delaytime = 2000 - offsettime;
						if (delaytime < 0) {
							try {
								// Exceptions from building the views are swallowed so the loading
								// overlay is hidden either way.
								initFriendsNearStore(aFriendStoreNearList);
							} catch (Exception e) {
							}
							hideRadarLoading();
						} else {
							// postDelayed on a view runs the Runnable on the UI thread, where the
							// views can be changed.
							mRadarLoadingView.postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										initFriendsNearStore(aFriendStoreNearList);
									} catch (Exception e) {
									}
									hideRadarLoading();
								}
							}, delaytime);
						}
					}

					@Override
					public void onFailure(final String aResponseCode) {
						long offsettime = PublicFunction.getCurrentTime()
								- startrequesttime;
						long delaytime = 2000 - offsettime;
						if (delaytime < 0) {
							T.showLong(FriendshipStoreRadar.this, ErrorCode
									.getErrorStr(FriendshipStoreRadar.this,
											aResponseCode));
							hideRadarLoading();
						} else {
							mRadarLoadingView.postDelayed(new Runnable() {

								@Override
								public void run() {
									T.showLong(FriendshipStoreRadar.this,
											ErrorCode.getErrorStr(
													FriendshipStoreRadar.this,
													aResponseCode));
									hideRadarLoading();
								}
							}, delaytime);
						}
					}
				});
	}

	private StoreFavoriteDialog mStoreFavoriteDialog = null;

	/**
	 * Matches by store id and stops at the first match in each loop; the card takes its state from
	 * is_add, while the full array only changes from 0 to 1.
	 */
	private void updateFavStatus(StoreBase aStoreBase) {
		if (mStoreViewList != null) {
			for (View t : mStoreViewList) {
				FriendStoreNear aFriendStoreNear = (FriendStoreNear) t.getTag();
				if (aFriendStoreNear.getStoreBase().getId() == aStoreBase
						.getId()) {
					TextView favview = (TextView) t
							.findViewById(R.id.friendstore_fav_this);
					if (aStoreBase.getIs_add() == 0) {
						favview.setEnabled(true);
						favview.setText(R.string.store_of_friends_fav);
					} else {
						favview.setEnabled(false);
						favview.setText(R.string.store_of_friends_faved);
					}
					mRadarListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		if (mAllFriendStoreNear != null) {
			// Marking the stored copy keeps the list rows and any later filtered view consistent
			// with the card.
			for (FriendStoreNear t : mAllFriendStoreNear) {
				StoreBase tStoreBase = t.getStoreBase();
				if (tStoreBase.getId() == aStoreBase.getId()
						&& tStoreBase.getIs_add() == 0) {
					tStoreBase.setIs_add(1);
					mRadarListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Sets both the card and the stored store from isAdd, so a favourite can be added or removed.
	 */
	private void updateFavStatus(int aStoreID, boolean isAdd) {
		if (mStoreViewList != null) {
			for (View t : mStoreViewList) {
				FriendStoreNear aFriendStoreNear = (FriendStoreNear) t.getTag();
				if (aFriendStoreNear.getStoreBase().getId() == aStoreID) {
					TextView favview = (TextView) t
							.findViewById(R.id.friendstore_fav_this);
					if (isAdd) {
						favview.setEnabled(false);
						favview.setText(R.string.store_of_friends_faved);
					} else {
						favview.setEnabled(true);
						favview.setText(R.string.store_of_friends_fav);
					}
					mRadarListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		if (mAllFriendStoreNear != null) {
			for (FriendStoreNear t : mAllFriendStoreNear) {
				StoreBase tStoreBase = t.getStoreBase();
				if (tStoreBase.getId() == aStoreID) {
					tStoreBase.setIs_add(isAdd ? 1 : 0);
					mRadarListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Sets the static source and owner fields on StoreUtils before opening the confirm screen; the
	 * result returns under REQUESTCODE_FAV_STORE.
	 */
	private void showFavorite(StoreBase aFavStoreBase, String userid) {
		StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.RADAR;
		StoreUtils.mStoreBelongUserID = userid;
		StoreUtils.gotoConfirmStoreInfo(FriendshipStoreRadar.this,
				aFavStoreBase, REQUESTCODE_FAV_STORE);
	}

	/**
	 * Fills one pager card from a store and returns its address text, which initFriendsNearStore
	 * shortens into the marker snippet.
	 */
	private String updateItemView(final View aView,
			final FriendStoreNear t, int aIndex) {
		EmojiTextView nameview = (EmojiTextView) aView
				.findViewById(R.id.friendstore_near_name);
		ImageView tuanview = (ImageView) aView
				.findViewById(R.id.friendstore_near_name_tuan);
		ImageView avatarview = (ImageView) aView
				.findViewById(R.id.friendstore_near_avatar);
		final ImageView avatarnewview = (ImageView) aView
				.findViewById(R.id.friendstore_near_avatar_new);
		TextView distanceview = (TextView) aView
				.findViewById(R.id.friendstore_near_location_distance);
		TextView friendcountview = (TextView) aView
				.findViewById(R.id.friendstore_near_friends_count);
		ImageView starview = (ImageView) aView
				.findViewById(R.id.friendstore_star);
		final TextView favview = (TextView) aView
				.findViewById(R.id.friendstore_fav_this);
		LinearLayout favuserview = (LinearLayout) aView
				.findViewById(R.id.friendstore_near_fav);
		// With friends, their avatars replace the friend-count text; with none or a null array,
		// the count text is shown.
		if (t.getUserBase() != null && t.getUserBase().length > 0) {
			friendcountview.setVisibility(View.GONE);
			favuserview.setVisibility(View.VISIBLE);
			for (int i = 0; i < t.getUserBase().length; ++i) {
				// Only the first mFavCountPerLine users get avatars; the card layout needs a
				// CircularImage child at each of those indexes.
				if (i >= mFavCountPerLine)
					break;
				CircularImage tavatarview = (CircularImage) favuserview
						.getChildAt(i);
				tavatarview.setVisibility(View.VISIBLE);
				tavatarview.setLayoutParams(mFavAvatarLayoutParams);
				try {
					String tmpavatarurl = ApiConfig.getIconPicUrl(t
							.getUserBase()[i].getHead().getPic_url(), t
							.getUserBase()[i].getHead().getPic_id());
					AsyncImageLoader.setAsynAvatarImages(tavatarview,
							tmpavatarurl);
					tavatarview.setTag(t.getUserBase()[i].getUser_id());
					tavatarview.setOnClickListener(mOnUserClickListener);
				} catch (Exception e) {
					tavatarview.setVisibility(View.GONE);
				}
			}
			// With more than five users, the "more" cell shows the total and carries the store id
			// for ShowFavListActivity.
			if (t.getUserBase().length > mFavCountPerLine) {
				TextView textView = (TextView) favuserview
						.findViewById(R.id.friendstore_near_fav_more);
				textView.setTag(t.getStoreBase().getId());
				textView.setText(String.valueOf(t.getUsertotal()));
				textView.setLayoutParams(mFavAvatarLayoutParams);
				textView.setOnClickListener(mOnMoreClickListener);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			friendcountview.setVisibility(View.VISIBLE);
			favuserview.setVisibility(View.GONE);
		}
		Bitmap starBit = StarImageUtils.getStarBitmap(this, t.getStoreBase()
				.getStar());
		starview.setImageBitmap(starBit);
		// Clicking the button marks it as saved at once, before the confirm screen;
		// onActivityResult later updates it from the real result.
		if (t.getStoreBase().getIs_add() == 0) {
			favview.setEnabled(true);
			favview.setText(R.string.store_of_friends_fav);
			favview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					favview.setEnabled(false);
					favview.setText(R.string.store_of_friends_faved);
					showFavorite(t.getStoreBase(), t.getStoreBase()
							.getBelongUserid());
				}
			});
		} else {
			favview.setEnabled(false);
			favview.setText(R.string.store_of_friends_faved);
		}
		tuanview.setVisibility(t.getStoreBase().isTuan() ? View.VISIBLE
				: View.GONE);
		tuanview.setTag(t.getStoreBase().getId());
		tuanview.setOnClickListener(mOnTuanClickListener);
		// The number matches the marker label, one-based: index 0 gives "1.Name".
		nameview.setEmojiText((aIndex + 1) + "." + t.getStoreBase().getName());
		String distanceshow = PublicFunction.formatDistance(PublicFunction
				.String2int(t.getDistance()));
		distanceview.setText(distanceshow);
		StoreAddressInfo location = t.getStoreBase().getLocation()
				.getAddress();
		String ret = location.getShowInfo();
		String avatarurl = ApiConfig.getIconPicUrl(t.getStoreBase().getLogo()
				.getPic_url(), t.getStoreBase().getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
		// The "new" badge shows for stores not yet checked.
		avatarnewview.setVisibility(t.isIscheck() ? View.GONE : View.VISIBLE);
		avatarview.setTag(t);
		aView.setTag(t);
		aView.setOnClickListener(mNearStoreClick);
		return ret;
	}

	/**
	 * Avatar clicks read the user id string that updateItemView put in the tag.
	 */
	private OnClickListener mOnUserClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String userid = (String) v.getTag();
			UserProfileUtils.showUserProfile(FriendshipStoreRadar.this, userid);
		}
	};
	/**
	 * Reads the Integer store id tag and lists every user who saved that store.
	 */
	private OnClickListener mOnMoreClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FriendshipStoreRadar.this,
					ShowFavListActivity.class);
			intent.putExtra("storeid", (Integer) v.getTag());
			startActivity(intent);
		}
	};
	/**
	 * Reads the store id tag from the group-buy icon and opens its page.
	 */
	private OnClickListener mOnTuanClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int storeid = (Integer) v.getTag();
			PublicFunction.gotoTuan(v.getContext(), storeid);
		}
	};

	/**
	 * Replaces all markers, cards and list rows with the new result; a null or empty array leaves
	 * only the position marker and shows the empty list view.
	 */
	private void initFriendsNearStore(FriendStoreNear[] aFriendStoreNearList) {
		// Since the count is the array length, every store gets a card and a marker.
		MAX_SHOW_STORE_COUNT = aFriendStoreNearList != null
				? aFriendStoreNearList.length
				: 0;
		store_radar_pager = null;
		// One fresh card per store, inflated before the loop that fills them.
		store_radar_pager = new View[MAX_SHOW_STORE_COUNT];
		for (int i = 0; i < MAX_SHOW_STORE_COUNT; ++i) {
			store_radar_pager[i] = View.inflate(this,
					R.layout.friendship_store_radar_pager, null);
		}
		if (mStoreViewList == null) {
			mStoreViewList = new ArrayList<View>();
		}
		if (mMarkerOptionsList == null) {
			mMarkerOptionsList = new ArrayList<Marker>();
		}
		mAllFriendStoreNear = null;
		mAllFriendStoreNear = aFriendStoreNearList;

		mMarkerOptionsList.clear();
		mStoreViewList.clear();
		// aMap.clear also removes the old current-position marker, which is re-added below.
		aMap.clear();
		if (aFriendStoreNearList != null && aFriendStoreNearList.length > 0) {
			for (int i = 0; i < aFriendStoreNearList.length; ++i) {
				if (i >= MAX_SHOW_STORE_COUNT)
					break;
				int position = i + 1;
				FriendStoreNear t = aFriendStoreNearList[i];
				View tview = store_radar_pager[i];
				MarkerOptions tMarkerOptions = new MarkerOptions();
				tMarkerOptions.anchor(0.5f, 0.5f);
				tMarkerOptions.position(new LatLng(t.getStoreBase()
						.getLocation().getLatitude(), t.getStoreBase()
						.getLocation().getLongitude()));
				String strAddress = updateItemView(tview, t, i);
				// Each marker icon is a TextView drawn to a bitmap showing its one-based number,
				// blue for checked stores and orange otherwise.
				TextView tv = new TextView(FriendshipStoreRadar.this);
				tv.setBackgroundResource(t.isIscheck() ? R.drawable.friend_cate_shop_radar_map_search_location_already_read
						: R.drawable.add_cate_shop_select_map_search_location);
				tv.setTextColor(FriendshipStoreRadar.this.getResources()
						.getColor(
								t.isIscheck() ? R.color.radar_tag_blue
										: R.color.radar_tag_orange));
				tv.setText(String.valueOf(position));
				tv.setGravity(Gravity.CENTER);
				tv.getPaint().setFakeBoldText(true);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				tMarkerOptions.icon(BitmapDescriptorFactory.fromView(tv));
				tMarkerOptions.title(t.getStoreBase().getName());
				// Addresses over 10 characters are cut to the first 10 plus "...", so a
				// 14-character address shows 10 characters and the dots.
				if (strAddress.length() > 10)
					strAddress = strAddress.substring(0, 10) + "...";
				tMarkerOptions.snippet(strAddress);
				tMarkerOptions.draggable(true);
				Marker tMarker = aMap.addMarker(tMarkerOptions);
				mMarkerOptionsList.add(tMarker);
				mStoreViewList.add(tview);
			}
			mRadarListEmptyView.setVisibility(View.GONE);
			// The list gets the full array, in the same order as markers and cards.
			mRadarListAdapter.setData(aFriendStoreNearList);
		} else {
			mRadarListAdapter.setData(null);
			mRadarListEmptyView.setVisibility(View.VISIBLE);
		}
		// The position marker is added after the clear so it stays on top of the new results;
		// onSensorChanged rotates it.
		if (mCurrentSelectedPosition != null) {
			MarkerOptions mGPSMarkerOptions = new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.add_cate_shop_select_map_now_location_icon1)))
					.anchor(0.5f, 0.5f);
			mGPSMarker = aMap.addMarker(mGPSMarkerOptions);
			mGPSMarker.setPosition(mCurrentSelectedPosition);
		}
		// The adapter shares mStoreViewList, and getItemPosition forces every page to be rebuilt
		// on notify.
		mStoreViewPagerAdapter.setData(mStoreViewList);
		if (mStoreViewList.size() > 0) {
			mStoreViewPager.setVisibility(View.VISIBLE);
			mStoreViewPager.setCurrentItem(0);
		} else {
			mStoreViewPager.setVisibility(View.GONE);
		}
		mStoreViewPagerAdapter.notifyDataSetChanged();
		// Opens the first store's info window, matching the pager's first page.
		if (mMarkerOptionsList.size() > 0)
			mMarkerOptionsList.get(0).showInfoWindow();
	}

	/**
	 * Empties markers, cards, map overlays and list rows and shows the empty view, ready for a new
	 * request.
	 */
	private void clearData() {
		if (mStoreViewList == null) {
			mStoreViewList = new ArrayList<View>();
		}
		if (mMarkerOptionsList == null) {
			mMarkerOptionsList = new ArrayList<Marker>();
		}
		mMarkerOptionsList.clear();
		mStoreViewList.clear();
		aMap.clear();
		mRadarListAdapter.setData(null);
		mRadarListEmptyView.setVisibility(View.VISIBLE);
		mStoreViewPagerAdapter.setData(mStoreViewList);
		if (mStoreViewList.size() > 0) {
			mStoreViewPager.setCurrentItem(0);
		}
		mStoreViewPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tip tap closes the search item, searches the tip name as a POI and hides the tip list.
		if (parent == mSearchLocationListView) {
			if (mSearchLocationAdapter != null) {
				Tip t = mSearchLocationAdapter.getItem(position);
				if (t != null) {
					if (mSearchMenuItem != null) {
						mSearchMenuItem.collapseActionView();
					}
					doSearchQuery(t.getName());
					setSearchListContent(null);
				}
			}
		} else if (parent == mRadarStoreListView) {
			// A store row's tag is read as its store; a null tag does nothing.
			FriendStoreNear t = (FriendStoreNear) view.getTag();
			if (t != null) {
				showShopDetail(t);
			}
		}
	}

	/**
	 * Opens the store detail page; the favourite change comes back under REQUESTCODE_OPENSTORE.
	 */
	private void showShopDetail(FriendStoreNear t) {
		if (t != null) {
			StoreUtils.showStoreDetailView(this, t.getStoreBase().getId(),
					PublicFunction.getUserId(), REQUESTCODE_OPENSTORE);
		}
	}

	@Override
	public void onPositionChanged(AMapLocation aAMapLocation,
			int aChangeDistance) {
		// Reloads only when the move exceeds the GpsManager distance threshold.
		if (aChangeDistance > GpsManager.LOCATION_CHANGED_DISTANCE) {
			initCurrentPosition();
		}

	}

	@Override
	public void onNewPosition(AMapLocation aAMapLocation) {
		initCurrentPosition();
	}

	@Override
	public void onPositionFail() {
		// Without a fix there is nothing to search, so the loading overlay is removed.
		T.showLong(R.string.cannotfindmylocation);
		hideRadarLoading();
	}

	private boolean mInitRadarFinish = false;

	@Override
	protected void onHandleMessage(Message aMsg) {
		// If no fix is available yet, loading stays visible and this activity is stored as
		// mListener; mInitRadarFinish is reset afterwards.
		if (aMsg.what == HANDLE_LOCATION) {
			if (!initCurrentPosition()) {
				showRadarLoading();
				activate(FriendshipStoreRadar.this);
			}
			mInitRadarFinish = false;
		} else if (aMsg.what == HANDLE_ACTION_USER_MOVE) {
			// Ends the 500 ms window opened by onPageSelected.
			mIsActionChangeCamera = false;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Both submit and every text change request input tips; returning false keeps the
		// SearchView's default handling.
		searchPosition(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchPosition(newText);
		return false;
	}

	/**
	 * Requests input tips for the text in the city saved in preferences, which replaces the city
	 * from the last fix; rCode 0 fills the tip list.
	 */
	private void searchPosition(String aSearchContent) {
		Inputtips inputTips = new Inputtips(this,
				new Inputtips.InputtipsListener() {

					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						if (rCode == 0) {// 正确返回
							setSearchListContent(tipList);
						}
					}
				});
		try {
			city = mSharePreferenceUtil.getCity();
			inputTips.requestInputtips(aSearchContent, city);
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows tips when there are any, creating the adapter on first use; null or empty clears and
	 * hides the list.
	 */
	private void setSearchListContent(List<Tip> aTipList) {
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

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Closing the search item hides any tips left on screen.
		setSearchListContent(null);
		return true;
	}

	@Override
	public void onMapLongClick(LatLng latlng) {
		// A long press makes the pressed point the new centre and reloads stores around it.
		mCurrentSelectedPosition = latlng;
		aMap.moveCamera(CameraUpdateFactory
				.changeLatLng(mCurrentSelectedPosition));
		updateSelectPosition();
	}

	private NearStoreClick mNearStoreClick = new NearStoreClick();

	/**
	 * Shared by cards and info windows; both tag their view with the FriendStoreNear to open.
	 */
	private class NearStoreClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			FriendStoreNear t = (FriendStoreNear) v.getTag();
			if (t != null) {
				showShopDetail(t);
			}
		}

	}

	/**
	 * Pages are the prebuilt card views from mStoreViewList, not views created by the adapter.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * The activity passes its own mStoreViewList, so clearing or filling that list changes the
		 * pages directly.
		 */
		public void setData(List<View> views) {
			mListViews = views;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and rebuild every page on
			// notifyDataSetChanged, needed because the cards are replaced each load.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews != null ? mListViews.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page object is its own view, so identity decides the match.
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onKeyBack() {
		// The back key closes the radar screen.
		finish();
	}

	@Override
	protected void onGestureBack() {

	}

	/**
	 * Keeps the map in step with the pager: selecting a card centres its store and opens its info
	 * window.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Flags the camera move as driven by the pager; the message below clears it after 500
			// ms.
			mIsActionChangeCamera = true;
			setShowPosition(position);
			sendEmptyMessageDelayed(HANDLE_ACTION_USER_MOVE, 500);
		}
	}

	/*************************** sensor ****************************/

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Throttles to one applied update per 100 ms, measured from the last update that rotated
		// the marker.
		if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
			return;
		}
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION :
				float x = event.values[0];
				// Adds the screen rotation so the heading follows the display rather than the
				// device's natural orientation.
				x += getScreenRotationOnPhone(this);
				// Normalises to -180 to 180: azimuth 350 with rotation 90 gives 440, then 80;
				// azimuth 300 with rotation 0 gives 300, then -60.
				x %= 360.0F;
				if (x > 180.0F)
					x -= 360.0F;
				else if (x < -180.0F)
					x += 360.0F;
				// Changes under 3 degrees are skipped without updating lastTime, so the next event
				// is checked again at once.
				if (Math.abs(mAngle - x) < 3.f) {
					break;
				}
				mAngle = x;
				if (mGPSMarker != null) {
					// The negated heading turns the position marker against the device heading.
					mGPSMarker.setRotateAngle(-mAngle);
				}
				lastTime = System.currentTimeMillis();
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Returns the default display's rotation in degrees, with 270 as -90; unknown values give 0,
	 * and the context argument is not read.
	 */
	public static int getScreenRotationOnPhone(Context context) {
		final Display display = ((WindowManager) MyApplication.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		switch (display.getRotation()) {
			case Surface.ROTATION_0 :
				return 0;
			case Surface.ROTATION_90 :
				return 90;
			case Surface.ROTATION_180 :
				return 180;
			case Surface.ROTATION_270 :
				return -90;
		}
		return 0;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Shows the clear button only while there is text, and filters the store list by name once
	 * stores are loaded.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {
			mClearSearchBtn.setVisibility(View.GONE);
		} else {
			mClearSearchBtn.setVisibility(View.VISIBLE);
		}
		if (mAllFriendStoreNear != null && mAllFriendStoreNear.length > 0) {
			if (mSelectedRadarListAdapter == null) {
				mSelectedRadarListAdapter = new RadarListAdapter(
						mFavAvatarLayoutParams, mFavCountPerLine);
			}
			if (s.length() > 0) {
				ArrayList<Integer> tIndexList = new ArrayList<Integer>();
				int offset = 0;
				for (FriendStoreNear tt : mAllFriendStoreNear) {
					// Case-sensitive substring match in original order: with names "Tea House",
					// "Noodle Bar", "Teahouse" and text "Tea", stores 0 and 2 are kept.
					if (tt.getStoreBase().getName().contains(s.toString())) {
						tIndexList.add(offset);
					}
					++offset;
				}
				FriendStoreNear[] tFriendStoreNear = null;
				if (tIndexList.size() > 0) {
					tFriendStoreNear = new FriendStoreNear[tIndexList.size()];
					for (int i = 0; i < tIndexList.size(); ++i) {
						tFriendStoreNear[i] = mAllFriendStoreNear[tIndexList
								.get(i)];
					}
				}
				// No match passes null to the adapter and shows the empty view.
				mSelectedRadarListAdapter.setData(tFriendStoreNear);
				mRadarStoreListView.setAdapter(mSelectedRadarListAdapter);
				if (tFriendStoreNear == null || tFriendStoreNear.length == 0) {
					mRadarListEmptyView.setVisibility(View.VISIBLE);
				} else {
					mRadarListEmptyView.setVisibility(View.GONE);
				}
			} else {
				// Empty text restores the full list adapter and sets the empty view from its
				// count.
				mRadarStoreListView.setAdapter(mRadarListAdapter);
				if (mRadarListAdapter != null) {
					if (mRadarListAdapter.getCount() > 0) {
						mRadarListEmptyView.setVisibility(View.GONE);
					} else {
						mRadarListEmptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onGotoSaveStoreState(StoreBase aStore) {
		// Saves a store chosen from the list, with the current user as the owner passed to the
		// confirm screen.
		showFavorite(aStore, PublicFunction.getUserId());
	}

}
