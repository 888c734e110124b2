/*
 * Runs a keyword store search around an address passed in by the launching intent, and shows the
 * results as a list or on a map, switched from the options menu. onCreate reads the address, the
 * all-or-friends flag and the search type from the intent, then builds the list adapter and the
 * map view. Typing stores the keyword, and tapping search sends it through ApiStore. A non-empty
 * result is kept in mFriendStoreNearList, shared through FindStoreNearControl and given to both
 * the adapter and the map. Favourite and store-detail screens are opened for result, and
 * onActivityResult writes the returned favourite state back into that array, the list and the map.
 */
package com.vellania.findstore;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFriendStoreNearListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendStoreNear;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class FindStoreSearchActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener,
		GotoSaveStoreListener {
	private static final String TAG = "FindStoreSearchActivity";
	/**
	 * Request codes that tell onActivityResult whether a reply came from the favourite
	 * confirmation screen or from the store detail screen.
	 */
	private static final int REQUESTCODE_FAV_STORE = 1;
	private static final int REQUESTCODE_OPENSTORE = 2;

	@Override
	protected void onKeyBack() {
		this.finish();

	}

	@Override
	protected void onGestureBack() {

	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	private NormalStoresAdapter mNormalStoresAdapter = null;
	/**
	 * Results of the last non-empty search. The adapter gets this same array, so list positions
	 * index it directly in onItemClick, and favourite updates patch it in place.
	 */
	private FriendStoreNear[] mFriendStoreNearList;
	private ListView mListView;
	/**
	 * Zero-based page number. Requests send mPageIndex + 1 + "", which adds first (0 + 1 = 1) and
	 * then concatenates, so the page sent is "1".
	 */
	private int mPageIndex = 0;
	private ImageButton mCleanBtn;
	private TextView mSearchBtn;
	private EditText key;
	/**
	 * Null until the first text change; after that it holds the field's current text or an empty
	 * string.
	 */
	private String keyword;
	private RelativeLayout noDataTip;
	private LinearLayout mListLayout;
	private CustomMapView mMapLayout;
	/**
	 * True, which is also the default when the extra is absent, searches all stores; false
	 * searches only friends' stores.
	 */
	private boolean mIsTotalFriend;
	private Bundle mSavedInstanceState;
	private TextView search_location = null;
	private StoreAddressInfo mStoreAddress;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.FIND_STORE_SEARCH);
		setContentView(R.layout.findstore_search);
		Intent intent = getIntent();
		mStoreAddress = (StoreAddressInfo) intent
				.getSerializableExtra("storeAddress");
		mIsTotalFriend = intent.getBooleanExtra("IsTotalFriend", true);
		search_location = (TextView) this.findViewById(R.id.search_location);

		// initView must run before initData, which uses the mMapLayout created there, and before
		// the type switch, which sets the hint on key.
		initView();
		
		initData();

		// searchtype 1 is a friend search with no location line. Type 2 shows the address detail,
		// or a GPS failure tip when no address was passed. Any other value, including the -1
		// default, sets the plain search hint.
		int type = intent.getIntExtra("searchtype", -1);
		if (type == 1) {// 这里表示好友-朋友类型的搜索
			search_location.setVisibility(View.GONE);
			this.setTitle(R.string.search_friends_store);
		} else if (type == 2) {

			if(mStoreAddress != null){
				String address = mStoreAddress.getDetail();
				search_location.setText(address);
			}else{
				search_location.setText(R.string.home_load_gps_fail_tip);
			}
			search_location.setVisibility(View.VISIBLE);
			this.setTitle(R.string.search_nearby_store);
		} else {
			key.setHint(R.string.find_store_search_tips);
			search_location.setVisibility(View.GONE);
			this.setTitle(R.string.four);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.findstore_view_mode_switch) {
			// The icon shown is the one for the mode the user can switch to next. The keyboard is
			// closed before the map takes over the screen, and the map then moves to the current
			// position.
			if (mListLayout.getVisibility() == View.GONE) {
				item.setIcon(R.drawable.general_title_button_map_mode);
				mListLayout.setVisibility(View.VISIBLE);
				mMapLayout.setVisibility(View.GONE);
			} else {
				closeKeyboard();
				item.setIcon(R.drawable.general_title_button_list_mode);
				mListLayout.setVisibility(View.GONE);
				mMapLayout.setVisibility(View.VISIBLE);
				mMapLayout.move2CurrentPosition();
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.find_store_search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void initView() {
		mNormalStoresAdapter = new NormalStoresAdapter();
		mListView = (ListView) this.findViewById(R.id.searchlist);
		mNormalStoresAdapter.setFavListener(this);
		mListView.setAdapter(mNormalStoresAdapter);
		mListView.setOnItemClickListener(this);
		mCleanBtn = (ImageButton) this.findViewById(R.id.ib_clear_text);
		mCleanBtn.setOnClickListener(this);
		mSearchBtn = (TextView) this.findViewById(R.id.search);
		mSearchBtn.setOnClickListener(this);
		key = (EditText) this.findViewById(R.id.message);
		key.addTextChangedListener(this);
		noDataTip = (RelativeLayout) this.findViewById(R.id.error);

		mListLayout = (LinearLayout) findViewById(R.id.listLayout);
		mMapLayout = (CustomMapView) findViewById(R.id.mapLayout);
		mMapLayout.initView(mSavedInstanceState);
		mMapLayout.setFavListener(this);

	}
	
	private void initData(){
		mMapLayout.setSearchMode(true);
		mMapLayout.setAddress(mStoreAddress);
	}

	/**
	 * Keeps the list and the map in step by giving both the same array.
	 */
	private void updateData(FriendStoreNear[] aFriendStoreNearList) {
		mNormalStoresAdapter.setData(aFriendStoreNearList);
		mMapLayout.initFriendsNearStore(aFriendStoreNearList);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search) {
			// Both endpoints get the same keyword, the same gps, page "1" and a page size of "30";
			// only the store set differs.
			if (mIsTotalFriend) {
				loadNearbyStore();
			} else {
				loadNearbyFriendStore();
			}
			closeKeyboard();
		} else if (v.getId() == R.id.ib_clear_text) {
			key.setText("");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The favourite confirmation screen returns the saved store under "savestorebase". It is
		// marked as added on the map and in the list.
		if (requestCode == REQUESTCODE_FAV_STORE) {
			if (data != null) {
				StoreBase tStoreBase = (StoreBase) data
						.getSerializableExtra("savestorebase");
				if (tStoreBase != null) {
					if (mMapLayout != null) {
						mMapLayout.updateFavStatus(tStoreBase);
					}
					updateFavStatus(tStoreBase);
				}
			}
		} else if (requestCode == REQUESTCODE_OPENSTORE) {
			// The store detail screen returns whether the store is now added, and its id. The
			// first result with that id gets is_add 1 or 0, and both views refresh.
			if (data != null) {
				Bundle tBundle = data.getExtras();
				boolean isadd = tBundle.getBoolean("isadd");
				int storeid = tBundle.getInt("storeid");
				if(mFriendStoreNearList!=null){
					for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
						if (aFriendStoreNear.getStoreBase().getId() == storeid) {
							aFriendStoreNear.getStoreBase().setIs_add(
									isadd ? 1 : 0);
							mNormalStoresAdapter.notifyDataSetChanged();
							mMapLayout.updateFavStatus(storeid, isadd);
							break;
						}
					}
				}
			}
		}

	}

	/** 加载附近店朋友店铺信息 **/
	private void loadNearbyFriendStore() {
		// The dialog is dismissed in both callbacks below.
		showLoadingProgressDialog(R.string.waiting);
		// A null gps is sent when no address was passed in.
		ApiStore.getInstance().getFriendStoreOnSearch(this,
				mStoreAddress != null ? mStoreAddress.getGps() : null, keyword, mPageIndex + 1 + "",
				"30", new OnFriendStoreNearListener() {

					@Override
					public void onSuccess(
							FriendStoreNear[] aFriendStoreNearList) {
						// Only a non-empty result replaces mFriendStoreNearList. A null or empty
						// result hides the list behind the no-data tip and clears the shared
						// result, but the previous array stays in this field.
						if (aFriendStoreNearList != null
								&& aFriendStoreNearList.length > 0) {
							noDataTip.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mFriendStoreNearList = aFriendStoreNearList;
							FindStoreNearControl.getInstance()
									.setmSearchResultNearList(
											aFriendStoreNearList);
							updateData(aFriendStoreNearList);
						} else {
							noDataTip.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							FindStoreNearControl.getInstance()
									.setmSearchResultNearList(null);
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(
								FindStoreSearchActivity.this,
								ErrorCode.getErrorStr(
										FindStoreSearchActivity.this,
										aResponseCode));
						dismissProgressDialog();
						FindStoreNearControl.getInstance()
								.setmSearchResultNearList(null);
					}
				});

	}

	/** 加载附近全部店铺信息 **/
	private void loadNearbyStore() {
		// Same flow as loadNearbyFriendStore, but against the all-stores search.
		showLoadingProgressDialog(R.string.waiting);
		ApiStore.getInstance().getAllStoreListWithSearch(this,
				mStoreAddress != null ? mStoreAddress.getGps() : null, keyword, mPageIndex + 1 + "",
				"30", new OnFriendStoreNearListener() {

					@Override
					public void onSuccess(
							FriendStoreNear[] aFriendStoreNearList) {
						if (aFriendStoreNearList != null
								&& aFriendStoreNearList.length > 0) {
							noDataTip.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mFriendStoreNearList = aFriendStoreNearList;
							FindStoreNearControl.getInstance()
									.setmSearchResultNearList(
											aFriendStoreNearList);
							updateData(aFriendStoreNearList);
						} else {
							noDataTip.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							FindStoreNearControl.getInstance()
									.setmSearchResultNearList(null);
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(
								FindStoreSearchActivity.this,
								ErrorCode.getErrorStr(
										FindStoreSearchActivity.this,
										aResponseCode));
						dismissProgressDialog();
						FindStoreNearControl.getInstance()
								.setmSearchResultNearList(null);
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		// pos indexes the array the adapter shows. The detail screen opens for result, so its
		// favourite change comes back under REQUESTCODE_OPENSTORE.
		StoreBase base = mFriendStoreNearList[pos].getStoreBase();
		StoreUtils.showStoreDetailView(this, base.getId(),
				base.getBelongUserid(), REQUESTCODE_OPENSTORE);

	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty field hides the search button and resets the keyword to an empty string rather
		// than null.
		if (s.length() > 0) {
			keyword = s.toString();
			mSearchBtn.setVisibility(View.VISIBLE);
		} else {
			mSearchBtn.setVisibility(View.GONE);
			keyword = "";
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Marks only the first result whose id matches the saved store as added (is_add 1). Stores
	 * that are not in the current results are ignored.
	 */
	private void updateFavStatus(StoreBase aStoreBase) {
		if(mFriendStoreNearList!=null){
			for (FriendStoreNear aFriendStoreNear : mFriendStoreNearList) {
				if (aFriendStoreNear.getStoreBase().getId() == aStoreBase.getId()) {
					aFriendStoreNear.getStoreBase().setIs_add(1);
					mNormalStoresAdapter.notifyDataSetChanged();
					mMapLayout.updateFavStatus(aStoreBase);
					break;
				}
			}
		}
	}

	/**
	 * The map view gets the destroy call here, and the resume, pause and save-state calls in the
	 * methods below, each after the superclass handles it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapLayout.onDestroy();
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

	@Override
	public void onGotoSaveStoreState(StoreBase aStoreBase) {
		// Sets the static favourite source and store owner in StoreUtils, then opens the
		// confirmation screen. Its result returns to onActivityResult under REQUESTCODE_FAV_STORE.
		StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.SEARCH_CREATE;
		StoreUtils.mStoreBelongUserID = aStoreBase.getBelongUserid();
		StoreUtils.gotoConfirmStoreInfo(this, aStoreBase, REQUESTCODE_FAV_STORE);
	}
}
