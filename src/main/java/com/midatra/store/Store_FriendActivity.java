/*
 * Lists the friends that FriendsUtil.getCommon_Friend returns for one store id, in a pinned-header
 * list with a letter index bar. onCreate registers the activity as observer, then builds the views
 * and issues the request. When loading finishes, onComplete copies the friend list, sections, map,
 * positions and indexer out of FriendsUtil, feeds them to the adapter, and toggles the empty view,
 * letter bar and count footer. onDestroy unregisters the observer and drops every reference.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.adapter.FriendsListAdapter;
import com.vellania.bussiness.FriendsUtil;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.plistview.BladeView;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.selectcity.OnDataLoadComplete;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Store_FriendActivity extends BaseActivity implements
		View.OnClickListener, OnDataLoadComplete {

	private View mFooterView = null;
	private TextView mBottomContactCountView = null;
	private PinnedHeaderListView mFriendListView;
	private BladeView mLetter;
	private List<FriendBase> mFriends = null;
	private FriendsListAdapter mFriendAdapter;
	private List<String> mSections;
	private Map<String, List<FriendBase>> mMap;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private FriendsUtil mFriendListManager;
	private RelativeLayout friend_list_empty;
	private String storeid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_fav_friendlist_layout);

		mFriendListManager = new FriendsUtil();
		// Registering before initData issues the request ensures onComplete can receive the
		// result.
		mFriendListManager.addObserver(this);
		getSupportActionBar().setTitle(R.string.common_friend);
		getSupportActionBar().show();
		// Read as a string and later parsed with Integer.valueOf, so the caller must send a
		// decimal integer string.
		storeid = getIntent().getStringExtra("storeid");

		// initView must run first because initData attaches the adapter to the list view that
		// initView looks up.
		initView();
		initData();
	}

	private void initData() {

		mFriendAdapter = new FriendsListAdapter(this, false);

		mFriendListManager.getCommon_Friend(Integer.valueOf(storeid));

		mFriendListView.setAdapter(mFriendAdapter);
		mFriendListView.setOnScrollListener(mFriendAdapter);

		mFriendListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.friend_listitem_header, mFriendListView, false));
	}

	private void initView() {

		mFriendListView = (PinnedHeaderListView) findViewById(R.id.citys_list);
		friend_list_empty = (RelativeLayout) findViewById(R.id.citys_list_empty);
		mLetter = (BladeView) findViewById(R.id.citys_bladeview);

		// A tap on a letter jumps to the first position stored for it in mIndexer; letters with no
		// entry do nothing. The bar stays hidden until onComplete, when mIndexer is set.
		mLetter.setOnCharItemClickListener(new BladeView.OnCharItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (mIndexer.get(s) != null) {
					mFriendListView.setSelection(mIndexer.get(s));
				}
			}
		});
		mLetter.setVisibility(View.GONE);

		// 添加尾部
		mFooterView = View.inflate(this, R.layout.contact_listview_header_view,
				null);
		mBottomContactCountView = (TextView) mFooterView
				.findViewById(R.id.contact_listview_count_view);

		// The footer is added here, before initData sets the adapter; older ListView versions
		// require footers to be added before the adapter.
		mFriendListView.addFooterView(mFooterView);

		mFooterView.setVisibility(View.INVISIBLE);

		// The clicked list position is used directly as an index into mFriends to open that
		// friend's profile.
		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mFriends == null || arg2 >= mFriends.size()) {
					return;
				}

				UserProfileUtils.showUserProfile(Store_FriendActivity.this,
						mFriends.get(arg2).getBase().getUser_id());
			}
		});

	}

	/**
	 * The "%" in the template is replaced by the count; for example, 5 makes "% friends" read "5
	 * friends". A count of zero or less makes the footer INVISIBLE, so it still keeps its space.
	 */
	private void updataContactFooter(int aContactCount) {
		if (aContactCount > 0) {
			String countstr = getString(R.string.friend_contact_counts)
					.replace("%", String.valueOf(aContactCount));
			mBottomContactCountView.setText(countstr);
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mFriendListManager != null) {
			// Unregistering stops FriendsUtil from calling onComplete on this destroyed activity.
			mFriendListManager.removeObserver(this);
		}

		mFooterView = null;
		mBottomContactCountView = null;
		mFriendListView = null;
		mLetter = null;
		mFriends = null;

		mFriendAdapter = null;
		mSections = null;
		mMap = null;
		mPositions = null;
		mIndexer = null;

		mFriendListManager = null;
		friend_list_empty = null;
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

	@Override
	public void onComplete() {
		// Results arriving while the activity finishes are ignored so views are not touched.
		if (!isFinishing()) {
			mFriends = mFriendListManager.getFriendList();
			mSections = mFriendListManager.getSections();
			mMap = mFriendListManager.getMap();
			mPositions = mFriendListManager.getPositions();
			mIndexer = mFriendListManager.getIndexer();

			// Only an empty list shows the empty view; a null list shows the letter bar, hides the
			// empty view, and gives a footer count of zero.
			if (mFriends != null && mFriends.size() == 0) {
				mLetter.setVisibility(View.GONE);
				friend_list_empty.setVisibility(View.VISIBLE);
			} else {
				mLetter.setVisibility(View.VISIBLE);
				friend_list_empty.setVisibility(View.GONE);
			}
			mFriendAdapter.setData(mFriends, mMap, mSections, mPositions);

			if (mFriends != null) {
				updataContactFooter(mFriends.size());
			} else {
				updataContactFooter(0);
			}
		}
	}

}
