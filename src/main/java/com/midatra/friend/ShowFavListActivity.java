/*
 * Loads the friends who favorited a store, taking the store id from the "storeid" extra, and shows
 * them in a sectioned list with a letter quick bar. getUserList fetches the friends, and
 * prepareFriendList groups them by the upper-cased first pinyin letter, putting non-letters under
 * "#". It then sorts the keys, computes each section's start row and hands the results to
 * ShowFavAdapter and the BladeView. Tapping a row opens that user's profile, and tapping a letter
 * jumps to its section through mIndexer. Without a store id the activity shows an error and
 * finishes.
 */
package com.midatra.friend;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFavUserListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.plistview.BladeView;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShowFavListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BladeView.OnCharItemClickListener {
	private PinnedHeaderListView mFriendListView;
	private ShowFavAdapter mShowFavAdapter;
	private List<FriendBase> mFriends;
	/**
	 * Maps each section key to its first row, holding the same numbers as mPositions, for the
	 * quick bar's jump.
	 */
	private Map<String, Integer> mIndexer;
	private List<String> mSections;// 存放存在的汉语拼音首字母
	private List<Integer> mPositions;// 存放存在汉语拼音首字母在Item中的位置
	// 对应内容的map
	private Map<String, List<FriendBase>> mMap;
	private  BladeView mLetter ;
	private int mStoreID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist_layout);
		
		mFriendListView = (PinnedHeaderListView)findViewById(R.id.citys_list);
		mShowFavAdapter = new ShowFavAdapter();
		mFriendListView.setAdapter(mShowFavAdapter);
		mFriendListView.setOnItemClickListener(this);
		// The adapter doubles as the scroll listener so it can show, hide and retitle the pinned
		// header.
		mFriendListView.setOnScrollListener(mShowFavAdapter);
		mFriendListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.friend_listitem_header, mFriendListView, false));
		
		mLetter = (BladeView) findViewById(R.id.citys_bladeview);
		mLetter.setOnCharItemClickListener(this);
		mLetter.setVisibility(View.VISIBLE);
		
		// -1 marks a missing extra, since getIntExtra returns the default when the key is absent.
		mStoreID = getIntent().getIntExtra("storeid",-1);
		if (mStoreID != -1) {
			getUserList();
		} else {
			T.showLong(R.string.unknow_error);
			finish();
		}
		
	}
	
	@Override
	protected void onKeyBack() {
		finish();
	}
	
	@Override
	protected void onGestureBack() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void prepareFriendList(FriendBase[] FriendBeses) {
		mFriends = new ArrayList<FriendBase>();
		// A null or empty response returns here, before any grouping, so the adapter and the quick
		// bar receive no new data.
		if (FriendBeses == null || FriendBeses.length <= 0) {
			return;
		}
		if (mSections == null) {
			mSections = new ArrayList<String>();
		} else {
			mSections.clear();
		}
		if (mMap == null) {
			mMap = new HashMap<String, List<FriendBase>>();
		} else {
			mMap.clear();
		}
		if (mPositions == null) {
			mPositions = new ArrayList<Integer>();
		} else {
			mPositions.clear();
		}
		if (mIndexer == null) {
			mIndexer = new HashMap<String, Integer>();
		} else {
			mIndexer.clear();
		}
		for (int i = 0;i < FriendBeses.length;i++) {
			mFriends.add(FriendBeses[i]);
		}
		for (FriendBase aFriendBase : FriendBeses) {
			// Each friend's pinyin must be non-empty, because its first character is read.
			String firstName = String.valueOf(
					aFriendBase.getBase().getshowPinyin().charAt(0)).toUpperCase(
					Locale.ENGLISH);
			// Only a leading Latin letter forms its own section; digits, symbols and any other
			// character go to "#".
			if (firstName.matches("^[a-zA-Z].*$")) {
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(aFriendBase);
				} else {
					mSections.add(firstName);
					List<FriendBase> list = new ArrayList<FriendBase>();
					list.add(aFriendBase);
					mMap.put(firstName, list);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(aFriendBase);
				} else {
					mSections.add("#");
					List<FriendBase> list = new ArrayList<FriendBase>();
					list.add(aFriendBase);
					mMap.put("#", list);
				}
			}
		}
		// Natural String order puts "#" before the letters because its character code is lower, so
		// that section comes first.
		Collections.sort(mSections);
		int position = 0;
		// Starts accumulate section sizes. For example, # with 1 friend, A with 2 and B with 3
		// gives starts [0, 1, 3].
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}
		String[] mSectionsStr = new String[mSections.size()];
		for (int i = 0;i < mSections.size();i++) {
			mSectionsStr[i] = mSections.get(i);
		}
		mLetter.initQuickBarIndex(mSectionsStr);
		// mFriends keeps the response order; the adapter uses it only for the count and reads rows
		// from the map.
		mShowFavAdapter.setData(mFriends, mMap, mSections, mPositions);
	}
	
	private void getUserList() {
		showLoadingProgressDialog(R.string.waiting);
		ApiStore.getInstance().getFavoriteStoreFriendlist(this, mStoreID,
				new OnFavUserListener() {

					@Override
					public void onSuccess(FriendBase[] aFriendBases) {
						dismissProgressDialog();
						// The title is set only when at least one friend came back.
						if (aFriendBases != null && aFriendBases.length > 0) {
							ShowFavListActivity.this.setTitle(R.string.friend);
						}
						prepareFriendList(aFriendBases);
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						dismissProgressDialog();
						T.showShort(ShowFavListActivity.this,
								ErrorCode.getErrorStrResId(ShowFavListActivity.this, aResponseCode));
					}
				});

	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mShowFavAdapter != null) {
			FriendBase item = mShowFavAdapter.getItem(position);
			UserProfileUtils.showUserProfile(this,
						item.getBase().getUser_id());
		}
		
	}

	@Override
	public void onItemClick(String key) {
		if (mFriendListView != null && mIndexer != null) {
			if (mIndexer.get(key) != null) {
				// Letters with no section in mIndexer are ignored.
				mFriendListView.setSelection(mIndexer.get(key));
			}
		}
	}

}
