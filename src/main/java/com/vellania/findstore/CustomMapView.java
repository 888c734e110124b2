/*
 * Shows nearby stores on an AMap map alongside a ViewPager of store cards and a store list. Each
 * store in a FriendStoreNear array becomes a card view and a numbered marker at the same index in
 * mStoreViewList and mMarkerOptionsList, and marker clicks, page selection and info windows all
 * depend on that shared index. Cards are paged in blocks of PAGE_COUNT using the left and right
 * buttons, and stepping past the last known page requests the next batch from ApiStore, which is
 * appended to the array before every marker and card is rebuilt. initView must run after this
 * layout is inflated and before any data, paging or lifecycle call; data that arrives before the
 * map exists is kept and replayed there.
 */
package com.vellania.findstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFriendStoreNearListener;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.GpsManager;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.radar.RadarListAdapter;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for button clicks, list item clicks, marker clicks and info window
 * content, and registers itself as the map's location source. The location callbacks below are
 * empty, so the map's location layer gets no fixes from here.
 */
public class CustomMapView extends FrameLayout implements OnClickListener,
		OnItemClickListener, OnMarkerClickListener, InfoWindowAdapter,
		LocationSource, OnLocationChangedListener {
	private MapView mapView;
	private RelativeLayout pageTip_layout;
	private TextView mtv_page;
	private View imgbtn_left;
	private View imgbtn_right;
	/**
	 * Radar loading overlay: a spinning view over a background view, used by showRadarLoading and
	 * hideRadarLoading.
	 */
	private View mRadarLoadingView = null;
	private View mRadarLoadingViewBg = null;
	private Animation mRadarLoadingViewAnimation = null;
	private ListView mSearchLocationListView;
	private ListView mRadarStoreListView;
	private View mRadarListEmptyView;
	private View mRadarListLoadingView;
	private RadarListAdapter mRadarListAdapter;
	/**
	 * Backs mSearchLocationListView. It is built with the same avatar sizing as mRadarListAdapter.
	 */
	private RadarListAdapter mSelectedRadarListAdapter;
	private ImageView dingwei;
	private boolean mIsTotalFriendMode;
	private ViewPager mStoreViewPager;
	/**
	 * Card views for the pager, each tagged with its FriendStoreNear by updateItemView; entry i
	 * belongs to marker i in mMarkerOptionsList.
	 */
	private List<View> mStoreViewList;
	private MyPagerAdapter mStoreViewPagerAdapter;
	private StoreAddressInfo mStoreAddress;
	private String mGps;
	private AMap aMap;
	/**
	 * The full accumulated result set. Each successful load-more replaces it with a longer copy,
	 * and initFriendsNearStore replaces it outright.
	 */
	private FriendStoreNear[] mFriendStoreNearList;
	/**
	 * Holds the Marker objects added to the map, in the same order as mStoreViewList, so
	 * indexOf(marker) gives the card index.
	 */
	private ArrayList<Marker> mMarkerOptionsList;
	/**
	 * Card views inflated for the current rebuild before they are filled and added to
	 * mStoreViewList.
	 */
	private View[] store_radar_pager = null;
	/**
	 * Last position the camera was moved to, either from the GPS fix or from a parsed address.
	 */
	private LatLng mCurrentSelectedPosition = null;
	private BaseActivity mBaseActivity;
	/**
	 * Zero-based page of PAGE_COUNT cards; mTotalPage is the size rounded up, e.g. 65 cards gives
	 * 65/30 = 2 plus 1 for the remainder, so 3 pages.
	 */
	private int mPageIndex = 0;
	private int mTotalPage;
	private int PAGE_COUNT = 30;
	/**
	 * Avatar layout for the list adapters: mFavAvatarSize dp square with 3 dp left and right
	 * margins, built in init().
	 */
	private LinearLayout.LayoutParams mFavAvatarLayoutParams = null;
	private int mFavAvatarSize = 25;
	private int mFavCountPerLine = 5;
	private GotoSaveStoreListener mFavListener;
	private boolean mIsSearchMode = false;
	/**
	 * Runs on the Looper of the thread that constructs the view. HANDLE_LOCATION either rebuilds
	 * the markers and cards from the cached array or, with no data, recenters on the last selected
	 * position, and in both cases removes the loading overlay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message aMsg) {
			switch (aMsg.what) {
			case HANDLE_LOCATION:
				// clearData empties the map and lists before the rebuild, so stale markers cannot
				// stay at indices the new cards do not match.
				if (mFriendStoreNearList != null) {
					clearData();
					initFriendsNearStore(mFriendStoreNearList);
					if (!mIsSearchMode) {
						updatePageTip(0);
					}
				} else {
					if (mCurrentSelectedPosition != null) {
						aMap.moveCamera(CameraUpdateFactory
								.changeLatLng(mCurrentSelectedPosition));
					}
				}
				deactivate();
				hideRadarLoading();
				break;
			case HANDLE_ACTION_USER_MOVE:
				break;
			}
		};
	};
	private final static int HANDLE_LOCATION = 100;
	private final static int HANDLE_ACTION_USER_MOVE = 101;

	/**
	 * Set while a load-more request is pending; both paging methods do nothing until a callback
	 * clears it.
	 */
	private boolean mIsloadingMore = false;
	/**
	 * Set when initFriendsNearStore runs before the map exists; initView then replays
	 * mFriendStoreNearList once it has obtained the map.
	 */
	private boolean mUpdate = false;

	public void setFavListener(GotoSaveStoreListener aFavListener) {
		this.mFavListener = aFavListener;
	}

	public boolean IsSearchMode() {
		return mIsSearchMode;
	}

	/**
	 * Entering search mode hides the paging arrows and the locate button and keeps the tip bar
	 * visible. Passing false only stores the flag and does not restore those views.
	 */
	public void setSearchMode(boolean aIsSearchMode) {
		this.mIsSearchMode = aIsSearchMode;

		if (mIsSearchMode) {
			imgbtn_left.setVisibility(View.GONE);
			imgbtn_right.setVisibility(View.GONE);
			pageTip_layout.setVisibility(View.VISIBLE);
			dingwei.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the two-argument constructor sets mBaseActivity, by casting the context, which throws
	 * ClassCastException if the context is not a BaseActivity. With the other constructors,
	 * setActivity must be called before initView, because the animation, inflation and strings all
	 * use mBaseActivity.
	 */
	public CustomMapView(Context context) {
		super(context);
		init();
	}

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseActivity = (BaseActivity) context;
		init();
	}

	public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Centers on the last fix held by GpsManager. Nothing happens if the map is not set up yet or
	 * there is no fix.
	 */
	public void move2CurrentPosition() {
		if (aMap != null) {
			AMapLocation mAMapLocation = GpsManager.getInstance()
					.getCurrentLocation();
			if (mAMapLocation != null) {
				this.mCurrentSelectedPosition = new LatLng(
						mAMapLocation.getLatitude(),
						mAMapLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(mCurrentSelectedPosition));
			}
		}
	}

	public void onLocationChanged(Location location) {
	}

	public void activate(OnLocationChangedListener listener) {
	}

	public void deactivate() {
	}

	public void setActivity(BaseActivity aBaseActivity) {
		this.mBaseActivity = aBaseActivity;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A fresh layout is inflated on each call. The store is found through the marker's index
		// in the parallel lists; a marker not in the list gets the layout with nothing filled in.
		View infoContent = View.inflate(mBaseActivity,
				R.layout.friend_radar_marker_contents, null);
		int index = mMarkerOptionsList.indexOf(marker);
		if (index != -1) {
			FriendStoreNear aFriendStoreNear = (FriendStoreNear) mStoreViewList
					.get(index).getTag();
			render(marker, infoContent, aFriendStoreNear);
		}
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Same lookup and rendering as getInfoContents, so both callbacks produce identical
		// content.
		View infoWindow = View.inflate(mBaseActivity,
				R.layout.friend_radar_marker_contents, null);
		int index = mMarkerOptionsList.indexOf(marker);
		if (index != -1) {
			FriendStoreNear aFriendStoreNear = (FriendStoreNear) mStoreViewList
					.get(index).getTag();
			render(marker, infoWindow, aFriendStoreNear);
		}
		return infoWindow;
	}

	/**
	 * Copies the marker's title (with emoji support) and snippet into the window, using empty text
	 * when either is null. The window is tagged with the store so a click on it opens that store's
	 * detail page through mNearStoreClick.
	 */
	private void render(Marker marker, View view,
			FriendStoreNear aFriendStoreNear) {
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
		view.setTag(aFriendStoreNear);
		view.setOnClickListener(mNearStoreClick);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Moving the pager to the marker's index fires onPageSelected when the page changes, which
		// recenters the camera and updates the page tip.
		if (mMarkerOptionsList != null) {
			int offset = mMarkerOptionsList.indexOf(marker);
			if (offset != -1) {
				mStoreViewPager.setCurrentItem(offset, false);
			}
		}
		// The info window is opened explicitly because returning true tells the map the click has
		// been handled.
		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Converts 25 dp and 3 dp to pixels. It runs in every constructor because initView passes
	 * these layout params to both list adapters.
	 */
	private void init() {
		mFavAvatarLayoutParams = new LinearLayout.LayoutParams((int) PublicFunction.dip2px(
				getContext(), mFavAvatarSize), (int) PublicFunction.dip2px(
				getContext(), mFavAvatarSize));
		mFavAvatarLayoutParams.setMargins(
				(int) PublicFunction.dip2px(getContext(), 3), 0,
				(int) PublicFunction.dip2px(getContext(), 3), 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			pageLeft();
			break;
		case R.id.imgbtn_right:
			pageRight();
			break;
		case R.id.radar_dingwei:
			showLocationFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * With an address, its gps string is read as "longitude,latitude": "116.4,39.9" gives
	 * LatLng(39.9, 116.4). The string needs at least two comma-separated numbers, or the parse
	 * throws. Without an address it falls back to the GPS fix, or null when there is none.
	 */
	private LatLng getLocation() {
		LatLng aLatlng;
		if (mStoreAddress == null) {
			AMapLocation location = GpsManager.getInstance()
					.getCurrentLocation();
			aLatlng = location == null ? null : new LatLng(location.getLatitude(),
					location.getLongitude());
		} else {
			String[] position = mStoreAddress.getGps().split(",");
			aLatlng = new LatLng(Double.valueOf(position[1]),
					Double.valueOf(position[0]));
		}
		return aLatlng;
	}

	/**
	 * A null address keeps the previous mGps, which the load-more requests still send. The tip bar
	 * shows the address detail, or the address of the current fix, or stays empty when neither
	 * exists.
	 */
	public void setAddress(StoreAddressInfo aStoreAddress) {
		this.mStoreAddress = aStoreAddress;
		if (mStoreAddress != null) {
			this.mGps = mStoreAddress.getGps();
		}

		this.mCurrentSelectedPosition = getLocation();
		String addressString = "";
		if (mStoreAddress == null) {
			AMapLocation mAMapLocation = GpsManager.getInstance()
					.getCurrentLocation();

			if (mAMapLocation != null) {
				addressString = mAMapLocation.getAddress();
			}
		} else {
			addressString = mStoreAddress.getDetail();
		}
		mtv_page.setText(addressString);
	}

	/**
	 * Must follow inflation of the layout into this view, because every field here comes from
	 * findViewById. The host's savedInstanceState has to reach mapView.onCreate so the map can
	 * restore itself.
	 */
	public void initView(Bundle savedInstanceState) {
		pageTip_layout = (RelativeLayout) findViewById(R.id.pageTip_layout);
		mtv_page = (TextView) findViewById(R.id.tv_page);
		imgbtn_left = findViewById(R.id.imgbtn_left);
		imgbtn_left.setOnClickListener(this);
		imgbtn_right = findViewById(R.id.imgbtn_right);
		imgbtn_right.setOnClickListener(this);

		mRadarLoadingView = findViewById(R.id.radar_search_view);
		mRadarLoadingViewBg = findViewById(R.id.radar_search_view_bg);
		mRadarListAdapter = new RadarListAdapter(mFavAvatarLayoutParams,
				mFavCountPerLine);
		mSelectedRadarListAdapter = new RadarListAdapter(mFavAvatarLayoutParams,
				mFavCountPerLine);
		mapView = (MapView) findViewById(R.id.radar_map);
		mSearchLocationListView = (ListView) findViewById(R.id.radar_search_location);
		dingwei = (ImageView) findViewById(R.id.radar_dingwei);
		dingwei.setOnClickListener(this);
		mSearchLocationListView.setOnItemClickListener(this);
		mSearchLocationListView.setAdapter(mSelectedRadarListAdapter);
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
		mRadarLoadingViewAnimation = AnimationUtils.loadAnimation(
				mBaseActivity, R.anim.radar_loading);
		mapView.onCreate(savedInstanceState);
		// The map is fetched and configured only once; later initView calls keep the existing map.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
			if (mUpdate) {
				initFriendsNearStore(mFriendStoreNearList);
			}
		}
	}

	/**
	 * Queues the refresh instead of running it, so it happens after the current message finishes.
	 */
	public void show() {
		mHandler.sendEmptyMessage(HANDLE_LOCATION);
	}

	/**
	 * Turns a card index into its page range. With 70 cards, index 45 gives page 1 and range 31 to
	 * 60; index 65 gives page 2, with 60 + 30 clamped to 70, so 61 to 70.
	 */
	private void updatePageTip(int toIndex) {
		int pageIndex = toIndex / PAGE_COUNT;
		int startPos = pageIndex * PAGE_COUNT;
		int endPos = startPos + PAGE_COUNT;
		if (endPos > mStoreViewList.size()) {
			endPos = mStoreViewList.size();
		}
		String txt = String.format(
				mBaseActivity.getString(R.string.find_store_page_tip),
				startPos + 1, endPos);
		mtv_page.setText(txt);
		if (pageTip_layout.getVisibility() == View.GONE) {
			pageTip_layout.setVisibility(View.VISIBLE);
		}
	}

	boolean IsTotalFriendMode() {
		return mIsTotalFriendMode;
	}

	public void setIsTotalFriendMode(boolean aIsTotalFriendMode) {
		this.mIsTotalFriendMode = aIsTotalFriendMode;
	}

	/**
	 * Moving past the last known page requests more instead of showing a page. With 60 cards
	 * (mTotalPage 2) on page 1, mPageIndex becomes 2 > 1, so the request asks for 1-based page 3,
	 * the next 30 items.
	 */
	private void pageRight() {
		if (!mIsloadingMore) {
			boolean isGetMore = false;
			mPageIndex++;
			if (mPageIndex > (mTotalPage - 1)) {
				isGetMore = true;
			}

			int startPos = mPageIndex * PAGE_COUNT;
			int endPos = startPos + PAGE_COUNT;
			if (endPos > mStoreViewList.size()) {
				endPos = mStoreViewList.size();
			}
			if (!isGetMore) {
				String txt = String.format(
						mBaseActivity.getString(R.string.find_store_page_tip),
						startPos + 1, endPos);
				mtv_page.setText(txt);
				mStoreViewPager.setCurrentItem(startPos, false);
			}

			if (pageTip_layout.getVisibility() == View.GONE) {
				pageTip_layout.setVisibility(View.VISIBLE);
			}
			if (isGetMore && !mIsloadingMore) {
				mIsloadingMore = true;
				// Total-friend mode uses the all-stores search, and otherwise the friends' stores
				// search.
				if (IsTotalFriendMode()) {
					loadMoreNearbyStore();
				} else {
					loadMoreFriendNearbyStore();
				}
			}
		}
	}

	/**
	 * The index is clamped at 0, so pressing left on the first page jumps back to card 0.
	 */
	private void pageLeft() {
		if (!mIsloadingMore) {
			mPageIndex--;
			if (mPageIndex < 0) {
				mPageIndex = 0;
			}
			int startPos = mPageIndex * PAGE_COUNT;
			int endPos = startPos + PAGE_COUNT;
			if (endPos > mStoreViewList.size()) {
				endPos = mStoreViewList.size();
			}
			String txt = String.format(
					mBaseActivity.getString(R.string.find_store_page_tip),
					startPos + 1, endPos);
			mtv_page.setText(txt);
			mStoreViewPager.setCurrentItem(startPos, false);
			if (pageTip_layout.getVisibility() == View.GONE) {
				pageTip_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	public int getSelectIndex() {
		int ret = 0;
		if (mStoreViewPager != null) {
			ret = mStoreViewPager.getCurrentItem();
		}
		return ret;
	}

	/**
	 * Recenters on the card's store and opens its marker's window. An index at or beyond the card
	 * count is ignored, and any exception while reading the store or marker is caught and printed
	 * rather than passed to the pager callback.
	 */
	private void setShowPosition(int aIndex) {
		try {
			if (aIndex < mStoreViewList.size()) {
				FriendStoreNear aFriendStoreNear = (FriendStoreNear) mStoreViewList
						.get(aIndex).getTag();
				double tLatitude = aFriendStoreNear.getStoreBase()
						.getLocation().getLatitude();
				double tLongitude = aFriendStoreNear.getStoreBase()
						.getLocation().getLongitude();
				LatLng tLatLng = new LatLng(tLatitude, tLongitude);
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(tLatLng));
				mMarkerOptionsList.get(aIndex).showInfoWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mRadarLoadingViewBg is used without a null check, so this needs initView to have run.
	 */
	private void hideRadarLoading() {
		if (mRadarLoadingView != null) {
			mRadarLoadingView.clearAnimation();
			mRadarLoadingView.setVisibility(View.GONE);
		}
		mRadarLoadingViewBg.setVisibility(View.GONE);
	}

	/**
	 * Opens the store detail page using the store id and the id of the user it belongs to.
	 */
	private void showShopDetail(FriendStoreNear store) {
		if (store != null) {
			StoreUtils.showStoreDetailView(mBaseActivity, store.getStoreBase()
					.getId(), store.getStoreBase().getBelongUserid());
		}
	}

	/**
	 * Shared by avatars and info windows. It reads the FriendStoreNear from the clicked view's tag
	 * and ignores views that have no tag.
	 */
	private OnClickListener mNearStoreClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FriendStoreNear store = (FriendStoreNear) v.getTag();
			if (store != null) {
				showShopDetail(store);
			}
		}
	};

	/**
	 * Replaces all shown data. With no map yet, it only stores the array and sets mUpdate.
	 * Otherwise it clears the markers, cards and map, rebuilds a card and marker per store, resets
	 * the page counters and selects the first store.
	 */
	public void initFriendsNearStore(FriendStoreNear[] aFriendStoreNearList) {
		mFriendStoreNearList = aFriendStoreNearList;
		if (aMap == null) {
			mUpdate = true;
			return;
		}

		if (mStoreViewList == null) {
			mStoreViewList = new ArrayList<View>();
		}
		if (mMarkerOptionsList == null) {
			mMarkerOptionsList = new ArrayList<Marker>();
		}
		mMarkerOptionsList.clear();
		mStoreViewList.clear();
		// Clearing the map together with both lists keeps marker indices aligned with card
		// indices.
		aMap.clear();

		if (aFriendStoreNearList != null && aFriendStoreNearList.length > 0) {
			store_radar_pager = new View[aFriendStoreNearList.length];
			for (int i = 0; i < aFriendStoreNearList.length; i++) {
				store_radar_pager[i] = View.inflate(mBaseActivity,
						R.layout.find_store_radar_pager, null);
			}

			for (int i = 0; i < aFriendStoreNearList.length; i++) {
				// One-based number drawn on the marker, matching the "n." prefix on the card name.
				int position = (i + 1);
				FriendStoreNear store = aFriendStoreNearList[i];
				View tview = store_radar_pager[i];

				MarkerOptions tMarkerOptions = new MarkerOptions();
				tMarkerOptions.anchor(0.5f, 0.5f);
				tMarkerOptions.position(new LatLng(store.getStoreBase()
						.getLocation().getLatitude(), store.getStoreBase()
						.getLocation().getLongitude()));

				String strAddress = updateItemView(tview, store, i);
				// The marker icon is this TextView rendered to a bitmap. Checked stores get the
				// blue tag and background, and the rest get orange.
				TextView tv = new TextView(mBaseActivity);
				tv.setBackgroundResource(store.isIscheck() ? R.drawable.friend_cate_shop_radar_map_search_location_already_read
						: R.drawable.add_cate_shop_select_map_search_location);
				tv.setTextColor(getResources()
						.getColor(
								store.isIscheck() ? R.color.radar_tag_blue
										: R.color.radar_tag_orange));
				tv.setText(String.valueOf(position));
				tv.setGravity(Gravity.CENTER);
				// The long literal 10l widens to float, giving 10 dp text.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10l);

				tMarkerOptions.icon(BitmapDescriptorFactory.fromView(tv));
				tMarkerOptions.title(store.getStoreBase().getName());
				tMarkerOptions.snippet(strAddress);
				tMarkerOptions.draggable(true);
				Marker tMarker = aMap.addMarker(tMarkerOptions);
				mMarkerOptionsList.add(tMarker);
				// Marker and card are added in the same iteration, so index i refers to the same
				// store in both lists.
				mStoreViewList.add(tview);
			}
			mRadarListEmptyView.setVisibility(View.GONE);
			mRadarListAdapter.setData(aFriendStoreNearList);
		} else {
			mRadarListAdapter.setData(null);
			mRadarListEmptyView.setVisibility(View.VISIBLE);
		}

		// setData already notifies the adapter. getItemPosition returning POSITION_NONE makes the
		// pager drop and re-create every page.
		mStoreViewPagerAdapter.setData(mStoreViewList);
		if (mStoreViewList.size() > 0) {
			mStoreViewPager.setVisibility(View.VISIBLE);
			mStoreViewPager.setCurrentItem(0);
		} else {
			mStoreViewPager.setVisibility(View.GONE);
		}
		mStoreViewPagerAdapter.notifyDataSetChanged();
		if (mMarkerOptionsList.size() > 0) {
			mMarkerOptionsList.get(0).showInfoWindow();
			setShowPosition(0);
		}
		// Rounds up: 45 cards gives 45/30 = 1 plus 1 for the remainder of 15, so 2 pages.
		mTotalPage = mStoreViewList.size() / PAGE_COUNT;
		if ((mStoreViewList.size() % PAGE_COUNT) > 0) {
			mTotalPage++;
		}
		mPageIndex = 0;
		if (!mIsSearchMode) {
			updatePageTip(0);
		}
	}

	/**
	 * Fills one card from the store and returns the address's show info, which becomes the marker
	 * snippet. The card and avatar are tagged with the store so clicks and later fav updates can
	 * find it.
	 */
	private String updateItemView(View aView, final FriendStoreNear store,
			int aIndex) {
		EmojiTextView nameview = (EmojiTextView) aView
				.findViewById(R.id.friendstore_near_name);
		ImageView tuanview = (ImageView) aView
				.findViewById(R.id.friendstore_near_name_tuan);
		ImageView avatarview = (ImageView) aView
				.findViewById(R.id.friendstore_near_avatar);
		TextView distanceview = (TextView) aView
				.findViewById(R.id.friendstore_near_location_distance);
		TextView friendcountview = (TextView) aView
				.findViewById(R.id.friendstore_near_friends_count);
		ImageView starview = (ImageView) aView.findViewById(R.id.friendstore_star);
		final TextView favview = (TextView) aView
				.findViewById(R.id.friendstore_fav_this);

		Bitmap starBit = StarImageUtils.getStarBitmap(mBaseActivity, store.getStoreBase().getStar());
		starview.setImageBitmap(starBit);
		// Stores with getIs_add() equal to 0 get an active fav button; any other value shows the
		// faved state, disabled.
		if (store.getStoreBase().getIs_add() == 0) {
			favview.setEnabled(true);
			favview.setText(R.string.store_of_friends_fav);
			favview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button switches to faved before the listener runs; updateFavStatus can
					// switch it back if the save is later reported as not added.
					favview.setEnabled(false);
					favview.setText(R.string.store_of_friends_faved);

					showFavorite(store.getStoreBase(),
							PublicFunction.getUserId());
				}
			});
		} else {
			favview.setEnabled(false);
			favview.setText(R.string.store_of_friends_faved);
		}

		tuanview.setVisibility(store.getStoreBase().isTuan() ? VISIBLE : GONE);
		tuanview.setTag(store.getStoreBase().getId());
		tuanview.setOnClickListener(mOnTuanClickListener);
		// aIndex counts over the whole array, so numbering continues across loaded batches.
		nameview.setEmojiText((aIndex + 1) + "." + store.getStoreBase().getName());
		// The distance string is converted to an int before it is formatted for display.
		String distanceshow = PublicFunction.formatDistance(PublicFunction
				.String2int(store.getDistance()));
		// A positive friend total is inserted into the "[size]" placeholder; a zero or negative
		// total uses the zero-count string.
		String s = store.getUsertotal() > 0 ? mBaseActivity
				.getString(R.string.friend_store_map_friends_count).replace(
						"[size]", String.valueOf(store.getUsertotal()))
				: mBaseActivity
						.getString(R.string.friend_store_map_friends_count_zero);
		distanceview.setText(distanceshow);
		friendcountview.setText(s);

		StoreAddressInfo location = store.getStoreBase().getLocation()
				.getAddress();
		String ret = location.getShowInfo();
		String avatarurl = ApiConfig.getIconPicUrl(
				store.getStoreBase().getLogo().getPic_url(), store
						.getStoreBase().getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
		avatarview.setTag(store);
		aView.setTag(store);
		avatarview.setOnClickListener(mNearStoreClick);

		return ret;
	}

	/**
	 * Tuan icons are tagged with the store id as an Integer in updateItemView, and the click opens
	 * the tuan page for that id.
	 */
	private OnClickListener mOnTuanClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int storeid = (Integer) v.getTag();
			PublicFunction.gotoTuan(mBaseActivity, storeid);
		}
	};

	/**
	 * Only hands the store to mFavListener; with no listener set, the button stays disabled and
	 * nothing else happens.
	 */
	private void showFavorite(StoreBase aStoreBase, String userid) {
		if (mFavListener != null) {
			mFavListener.onGotoSaveStoreState(aStoreBase);
		}
	}

	/**
	 * Syncs one store's fav state from aStoreBase. Only the first card with a matching id is
	 * updated, and the cached array is changed, with a list refresh, only when its flag differs.
	 */
	public void updateFavStatus(StoreBase aStoreBase) {
		if (mStoreViewList != null) {
			for (View storeView : mStoreViewList) {
				FriendStoreNear aFriendStoreNear = (FriendStoreNear) storeView
						.getTag();
				if (aFriendStoreNear.getStoreBase().getId() == aStoreBase
						.getId()) {
					final TextView favview = (TextView) storeView
							.findViewById(R.id.friendstore_fav_this);
					if (aStoreBase.getIs_add() == 0) {
						favview.setEnabled(true);
						favview.setText(R.string.store_of_friends_fav);
					} else {
						favview.setEnabled(false);
						favview.setText(R.string.store_of_friends_faved);
					}
					break;
				}
			}
		}

		if (mFriendStoreNearList != null) {
			for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
				if (aFriendStoreNear.getStoreBase().getId() == aStoreBase
						.getId()
						&& aFriendStoreNear.getStoreBase().getIs_add() != aStoreBase.getIs_add()) {
					aFriendStoreNear.getStoreBase().setIs_add(aStoreBase.getIs_add());
					mRadarListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Same as the StoreBase overload, with isAdd true mapped to 1 and false to 0.
	 */
	public void updateFavStatus(int aStoreID, boolean isAdd) {
		if (mStoreViewList != null) {
			for (View storeView : mStoreViewList) {
				FriendStoreNear aFriendStoreNear = (FriendStoreNear) storeView
						.getTag();
				if (aFriendStoreNear.getStoreBase().getId() == aStoreID) {
					final TextView favview = (TextView) storeView
							.findViewById(R.id.friendstore_fav_this);
					if (!isAdd) {
						favview.setEnabled(true);
						favview.setText(R.string.store_of_friends_fav);
					} else {
						favview.setEnabled(false);
						favview.setText(R.string.store_of_friends_faved);
					}
					break;
				}
			}
		}

		if (mFriendStoreNearList != null) {
			for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
				if (aFriendStoreNear.getStoreBase().getId() == aStoreID
						&& aFriendStoreNear.getStoreBase().getIs_add() != (isAdd ? 1 : 0)) {
					aFriendStoreNear.getStoreBase().setIs_add(isAdd ? 1 : 0);
					mRadarListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Empties the map, lists and adapters and shows the empty view. It leaves the pager's
	 * visibility, mTotalPage and mPageIndex as they were, for the rebuild that follows in the
	 * handler.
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

	/**
	 * Positions outside the current card range are ignored.
	 */
	public void setSelectPosition(int aPosition) {
		if (mStoreViewPager != null && mStoreViewList != null && aPosition >= 0
				&& aPosition < mStoreViewList.size()) {
			mStoreViewPager.setCurrentItem(aPosition);
			mStoreViewPagerAdapter.notifyDataSetChanged();
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * 当前页面被滑动时调用
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 新的页面被选中时调用
		 */
		@Override
		public void onPageSelected(int arg0) {
			// Selecting a page moves the camera to that store and opens its info window; the page
			// tip is updated only outside search mode.
			setShowPosition(arg0);
			if (!mIsSearchMode) {
				updatePageTip(arg0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Holds a reference to the list it is given, which in this class is mStoreViewList itself, so
	 * clearing or filling that list changes what the pager sees.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void setData(List<View> views) {
			this.mListViews = views;
			this.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every existing page is treated as removed on each data change, so replaced card
			// views are never left on screen.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object)// 销毁position位置的界面
		{
			((ViewPager) container).removeView(((View) object));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews != null ? mListViews.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) // 初始化position位置的界面
		{
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Registers this view for marker clicks, info windows and location, starts at zoom level 18
	 * and hides the built-in zoom and my-location buttons.
	 */
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(this);
		// 缩放级别（zoom）
		CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(18);
		aMap.moveCamera(mCameraUpdate);

		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setLogoPosition(2);
		aMap.getUiSettings().setZoomPosition(1);
		aMap.setMyLocationEnabled(true);// 开启定位
	}

	/**
	 * Also shows the list loading view and hides the empty view.
	 */
	private void showRadarLoading() {
		mRadarLoadingView.setVisibility(View.VISIBLE);
		mRadarLoadingViewBg.setVisibility(View.VISIBLE);
		mRadarLoadingView.startAnimation(mRadarLoadingViewAnimation);
		showListLoading();
	}

	private void showListLoading() {
		mRadarListLoadingView.setVisibility(VISIBLE);
		mRadarListEmptyView.setVisibility(View.GONE);
	}
	long startrequesttime = 0;

	/**
	 * Requests 1-based page mPageIndex + 1 of PAGE_COUNT stores around mGps. A non-empty result is
	 * appended to the cached array, the whole set is rebuilt and the result is published to
	 * FindStoreNearControl. The request runs asynchronously; mIsloadingMore blocks paging until a
	 * callback clears it.
	 */
	public void loadMoreNearbyStore() {
		showRadarLoading();
		ApiStore.getInstance().getAllStoreListWithSearch(
				mBaseActivity,
				mGps,
				"",
				String.valueOf(mPageIndex + 1),
				String.valueOf(PAGE_COUNT),
				new OnFriendStoreNearListener() {

					@Override
					public void onSuccess(FriendStoreNear[] aFriendStoreNearList) {

						if (aFriendStoreNearList != null && aFriendStoreNearList.length > 0) {
							int addCount =  aFriendStoreNearList.length;
							int lastCount = 0;
							if (mFriendStoreNearList != null) {
								lastCount = mFriendStoreNearList.length;
							}
							 
							FriendStoreNear[] newData = new FriendStoreNear[addCount + lastCount]; 
							 for (int i = 0; i < lastCount; i++) {
								 newData[i] = mFriendStoreNearList[i];
							 }
							 
							 for (int i = 0; i < addCount; i++) {
								 newData[i + lastCount] = aFriendStoreNearList[i];
							 }
						    // Runs before the field is replaced because addMoreItems uses the old
						    // array's length as the index of the first new store.
						    addMoreItems(mFriendStoreNearList, newData);
							mFriendStoreNearList = newData;
							FindStoreNearControl.getInstance()
									.setAllFriendStoreNear(mFriendStoreNearList);
						}
						// Points mPageIndex at the last page. With 60 cards plus 5 new: 65/30 = 2,
						// +1 for the remainder, -1 gives 2. If nothing came back, 60 cards give 2
						// - 1 = 1, so the index falls back to the last existing page.
						if (mFriendStoreNearList != null) {
							mPageIndex = mFriendStoreNearList.length
									/ PAGE_COUNT;
							if ((mFriendStoreNearList.length % PAGE_COUNT) > 0) {
								mPageIndex++;
							}
							mPageIndex = Math.max(mPageIndex - 1, 0);
						}
						hideRadarLoading();
						mIsloadingMore = false;
					}

					@Override
					public void onFailure(String aResponseCode) {
						// On failure a long toast shows the error text for the response code, and
						// the overlay and loading flag are reset.
						T.showLong(mBaseActivity, ErrorCode.getErrorStr(
								mBaseActivity, aResponseCode));
						hideRadarLoading();
						mIsloadingMore = false;
					}
				});
	}
	
	/**
	 * Rebuilds every marker and card from the combined array, not just the new items, then moves
	 * the pager to lastIndex, the first new store. Example: 60 old plus 30 new selects card 60,
	 * whose marker is labelled 61.
	 */
	private void addMoreItems(FriendStoreNear[] aLastFriendStoreNearList,
			FriendStoreNear[] aFriendStoreNearList) {
		int lastIndex = 0;
		if (aLastFriendStoreNearList != null) {
			lastIndex = aLastFriendStoreNearList.length;
		}
		mMarkerOptionsList.clear();
		mStoreViewList.clear();
		aMap.clear();

		if (aFriendStoreNearList != null && aFriendStoreNearList.length > 0) {
			store_radar_pager = new View[aFriendStoreNearList.length];
			for (int i = 0; i < aFriendStoreNearList.length; i++) {
				store_radar_pager[i] = View.inflate(mBaseActivity,
						R.layout.find_store_radar_pager, null);
			}

			for (int i = 0; i < aFriendStoreNearList.length; i++) {
				int position = (i + 1);
				FriendStoreNear store = aFriendStoreNearList[i];
				View tview = store_radar_pager[i];

				MarkerOptions tMarkerOptions = new MarkerOptions();
				tMarkerOptions.anchor(0.5f, 0.5f);
				tMarkerOptions.position(new LatLng(store.getStoreBase()
						.getLocation().getLatitude(), store.getStoreBase()
						.getLocation().getLongitude()));

				String strAddress = updateItemView(tview, store, i);
				TextView tv = new TextView(mBaseActivity);
				tv.setBackgroundResource(store.isIscheck() ? R.drawable.friend_cate_shop_radar_map_search_location_already_read
						: R.drawable.add_cate_shop_select_map_search_location);
				tv.setTextColor(getResources()
						.getColor(
								store.isIscheck() ? R.color.radar_tag_blue
										: R.color.radar_tag_orange));
				tv.setText(String.valueOf(position));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10l);

				tMarkerOptions.icon(BitmapDescriptorFactory.fromView(tv));
				tMarkerOptions.title(store.getStoreBase().getName());
				tMarkerOptions.snippet(strAddress);
				tMarkerOptions.draggable(true);
				Marker tMarker = aMap.addMarker(tMarkerOptions);
				mMarkerOptionsList.add(tMarker);
				mStoreViewList.add(tview);
			}
			mRadarListEmptyView.setVisibility(View.GONE);
			mRadarListAdapter.setData(aFriendStoreNearList);
		} else {
			mRadarListAdapter.setData(null);
			mRadarListEmptyView.setVisibility(View.VISIBLE);
		}

		mStoreViewPagerAdapter.setData(mStoreViewList);
		// The pager stays visible only if there are stores past the old count; the callers pass a
		// longer array, so this holds after a successful load.
		if (mStoreViewList.size() > lastIndex) {
			mStoreViewPager.setVisibility(View.VISIBLE);
			mStoreViewPager.setCurrentItem(lastIndex);
		} else {
			mStoreViewPager.setVisibility(View.GONE);
		}
		mStoreViewPagerAdapter.notifyDataSetChanged();
		if (mMarkerOptionsList.size() > lastIndex) {
			mMarkerOptionsList.get(lastIndex).showInfoWindow();
		}
		mTotalPage = mStoreViewList.size() / PAGE_COUNT;
		if ((mStoreViewList.size() % PAGE_COUNT) > 0) {
			mTotalPage++;
		}
		// With no earlier items the camera is centered here; otherwise moving the pager to a
		// different page reaches onPageSelected, which recenters it.
		if (lastIndex == 0) {
			setShowPosition(0);
		}
	}

	/**
	 * Same flow as loadMoreNearbyStore, using the friends' stores search and publishing through
	 * setFriendStoreNear.
	 */
	public void loadMoreFriendNearbyStore() {
		showRadarLoading();
		ApiStore.getInstance().getFriendStoreOnSearch(
				mBaseActivity,
				mGps,
				"",
				String.valueOf(mPageIndex + 1),
				String.valueOf(PAGE_COUNT),
				new OnFriendStoreNearListener() {

					@Override
					public void onSuccess(FriendStoreNear[] aFriendStoreNearList) {
						if (aFriendStoreNearList != null && aFriendStoreNearList.length > 0) {
							 int addCount =  aFriendStoreNearList.length;
							 int lastCount = 0;
							 if (mFriendStoreNearList != null) {
								 lastCount = mFriendStoreNearList.length;
							 }
							 
							 FriendStoreNear[] newData = new FriendStoreNear[addCount + lastCount]; 
							 for (int i = 0; i < lastCount; i++) {
								 newData[i] = mFriendStoreNearList[i];
							 }
							 
							 for (int i = 0; i < addCount; i++) {
								 newData[i + lastCount] = aFriendStoreNearList[i];
							 }
							 
							 addMoreItems(mFriendStoreNearList, newData);
							 mFriendStoreNearList = newData;
							 FindStoreNearControl.getInstance()
							 .setFriendStoreNear(mFriendStoreNearList);
						}
						if (mFriendStoreNearList != null) {
							mPageIndex = mFriendStoreNearList.length
									/ PAGE_COUNT;
							if ((mFriendStoreNearList.length % PAGE_COUNT) > 0) {
								mPageIndex++;
							}
							mPageIndex = Math.max(mPageIndex - 1, 0);
						}
						hideRadarLoading();
						mIsloadingMore = false;
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(mBaseActivity, ErrorCode.getErrorStr(
								mBaseActivity, aResponseCode));
						hideRadarLoading();
						mIsloadingMore = false;
					}
				});
	}

	/**
	 * The host must forward its lifecycle calls to the map. Before initView, mapView is null and
	 * these calls do nothing.
	 */
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	/**
	 * Hands the locate button off to the host; nothing happens unless the host is a
	 * FindStoreActivity.
	 */
	private void showLocationFragment() {
		if (mBaseActivity instanceof FindStoreActivity) {
			((FindStoreActivity) mBaseActivity).showLocationFragment();
		}
	}

}
