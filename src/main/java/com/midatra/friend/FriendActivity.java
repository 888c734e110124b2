/*
 * Shows a friend list grouped into letter sections, with a pinned section header, a side letter
 * bar for jumping, a header row carrying a badge with the pending friend request count, and a
 * footer with the friend total. The activity registers itself with FriendsUtil and the two
 * observer singletons, asks FriendsUtil for new data, and rebuilds the adapter, letter bar and
 * footer in onComplete. Friend add, remove or change events start another load. A long press asks
 * to delete that friend on the server and in local storage, and a tap opens the friend's profile.
 * onDestroy unregisters everything and drops view and data references.
 */
package com.midatra.friend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.adapter.FriendsListAdapter;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnDelFriendsListener;
import com.vellania.bussiness.FriendsUtil;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.model.UserBase;
import com.vellania.network.http.HttpTools;
import com.vellania.plistview.BladeView;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.search.SearchableActivity;
import com.vellania.search.SearchableUtils;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.service.OnPushInfoListener;
import com.vellania.service.PushInfoObserver;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FriendActivity extends BaseActivity implements View.OnClickListener, OnDataLoadComplete,
		AdapterView.OnItemLongClickListener, OnFriendInfoListener, OnPushInfoListener, AdapterView.OnItemClickListener {

	private BladeView mLetter;
	private FriendsUtil mFriendListManager;
	private PinnedHeaderListView mFriendListView;
	private FriendsListAdapter mFriendAdapter;
	/**
	 * Section string to list position, filled in onComplete; the letter bar uses it to jump to a
	 * section.
	 */
	private Map<String, Integer> mIndexer;
	private List<Integer> mPositions;
	private List<String> mSections;
	/**
	 * Section to the friends in it, handed to the adapter together with the sections and
	 * positions.
	 */
	private Map<String, List<FriendBase>> mMap;
	/**
	 * Friends in list order; null until the first onComplete, so the click handlers check it
	 * before indexing.
	 */
	private List<FriendBase> mFriends;
	private View mFooterView = null;
	private TextView mBottomContactCountView = null;
	private View mHeaderView = null;
	private RelativeLayout friend_list_empty;
	/**
	 * Message code that carries a new request count from the push callback into onHandleMessage.
	 */
	private final int HANDLE_REQUEST_NOTIFY = 1;
	private ImageView protimg;
	/**
	 * Current badge bitmap, kept so it can be recycled before it is replaced and when the activity
	 * is destroyed.
	 */
	private Bitmap tNoticeCountBitmap = null;

	private View mLoadingView = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist_layout);
		mFriendListManager = new FriendsUtil();
		// Registered before initData calls getNewData, so the result of that first load can reach
		// onComplete.
		mFriendListManager.addObserver(this);
		getSupportActionBar().setTitle(R.string.friend);
		getSupportActionBar().show();
		// Friend add, remove and change events each reload the whole list through getNewData.
		FriendInfoObserver.getInstance().addObserver(this);
		initData();
	}

	private void initData() {
		mLoadingView = findViewById(R.id.friend_list_loading);

		mFriendListView = (PinnedHeaderListView) findViewById(R.id.citys_list);
		friend_list_empty = (RelativeLayout) findViewById(R.id.citys_list_empty);
		mHeaderView = View.inflate(this, R.layout.friend_list_header_layout, null);
		mHeaderView.setOnClickListener(mHeaderOnClick);
		protimg = (ImageView) mHeaderView.findViewById(R.id.new_friend_view_new_count);
		// Header views shift adapter positions, so the click handlers subtract getHeaderViewsCount
		// before indexing mFriends.
		mFriendListView.addHeaderView(mHeaderView);
		mFooterView = View.inflate(this, R.layout.contact_listview_header_view, null);
		mBottomContactCountView = (TextView) mFooterView.findViewById(R.id.contact_listview_count_view);
		mFriendListView.addFooterView(mFooterView);
		mFriendListView.setOnItemLongClickListener(this);
		// Stays hidden until onComplete knows how many friends there are.
		mFooterView.setVisibility(View.INVISIBLE);
		mFriendListView.setOnItemClickListener(this);
		mFriendAdapter = new FriendsListAdapter(FriendActivity.this, false);
		// Starts the load; the data fields stay null and the loading view stays visible until
		// onComplete runs.
		mFriendListManager.getNewData();
		mFriendListView.setAdapter(mFriendAdapter);
		mFriendListView.setOnScrollListener(mFriendAdapter);
		// Inflated with the list as parent only for layout parameters, without attaching it,
		// because the list draws it as the pinned header.
		mFriendListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.friend_listitem_header,
				mFriendListView, false));
		// Seeds the badge with the stored count before subscribing, so later changes arrive
		// through OnNewFriendRequestCount.
		int friendrequestcount= PushInfoObserver.getInstance().getFriendRequestCount(this);
		setNewRequestCount(friendrequestcount);
		PushInfoObserver.getInstance().addObserver(this);
	}

	/**
	 * 更新通讯录列表底部
	 * 
	 * @param aContactCount
	 */
	private void updataContactFooter(int aContactCount) {
		// Zero or a negative count hides the footer; for 12 friends the "%" in
		// friend_contact_counts is replaced by "12".
		if (aContactCount > 0) {
			String countstr = getString(R.string.friend_contact_counts).replace("%", String.valueOf(aContactCount));
			mBottomContactCountView.setText(countstr);
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.INVISIBLE);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addfriendmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes, add opens AddFriendActivity, search opens SearchableActivity with type
		// 101; handled items return true and any other item goes to the superclass.
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		else if (item.getItemId() == R.id.addf) {
			Intent i = new Intent(FriendActivity.this,AddFriendActivity.class);
			FriendActivity.this.startActivity(i);
		}else if(item.getItemId()==R.id.search){
			Intent intent = new Intent(this, SearchableActivity.class);
			intent.putExtra("type", SearchableUtils.SEARCHFRIEND);
			startActivity(intent);
		}
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only a view with id headlayout reacts, opening NewFriendsActivity, the same target as
		// mHeaderOnClick.
		if (v.getId() == R.id.headlayout) {
			Intent is = new Intent(FriendActivity.this, NewFriendsActivity.class);
			FriendActivity.this.startActivity(is);
		}

	}

	/**
	 * 点击列表头部进入新朋友页面
	 */
	View.OnClickListener mHeaderOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent is = new Intent(FriendActivity.this, NewFriendsActivity.class);
			FriendActivity.this.startActivity(is);
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int headerviewcount = mFriendListView.getHeaderViewsCount();
		// With one header view, adapter position 3 becomes friend index 2; presses on the header
		// (negative) or the footer (past the end) are ignored.
		int position = arg2 - headerviewcount;
		if (mFriends != null && position >= 0 && position < mFriends.size()) {
			UserBase t = mFriends.get(position).getBase();
			deleteFriend(t);
		}
		// Returns true in every case, so the long press counts as handled.
		return true;
	}

	private void deleteFriend(final UserBase aUser) {
		// Asks for confirmation with the friend's display name in place of "%"; only the right
		// button proceeds, while the left button and back key just close the dialog.
		showVellaniaDialog(this, getString(R.string.prompt),
				getString(R.string.deletefriend).replace("%", aUser.getshowName()),
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						aDialog.dismiss();
						// Without a connection nothing is sent and the network error text is shown
						// instead.
						if (HttpTools.isNetConnect()) {
							showLoadingProgressDialog(R.string.waiting);
							// The request handle goes into the inherited mCurrentRequestHandle
							// field.
							mCurrentRequestHandle = ApiFriends.getInstance().del(FriendActivity.this, aUser.getUser_id(),
									new OnDelFriendsListener() {

										@Override
										public void onSuccess() {
											// Only after the server confirms are the friend, their
											// friend requests and the share circle entries they
											// wrote removed locally, before the progress dialog
											// closes.
											FriendInfoStorage.getInstance().delFriend(aUser.getUser_id());
											FriendRequestInfoStorage.getInstance().deleteFriendRequest(aUser.getUser_id());
											ShareInfoStorage.getInstance().delShareCircleByAuthor(aUser.getUser_id());
											T.showShort(FriendActivity.this, getString(R.string.del_friend_success));
											dismissProgressDialog();
										}

										@Override
										public void onFailure(String aResponseCode) {
											// The response code is mapped to an error string for
											// the message.
											T.showShort(FriendActivity.this, ErrorCode.getErrorStrResId(FriendActivity.this, aResponseCode));
											dismissProgressDialog();
										}
									});
						} else {
							T.showLong(R.string.network_error);
						}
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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Observers are removed so FriendsUtil and the singletons stop calling back into this
		// destroyed activity; the fields are then nulled to drop view and data references.
		if (mFriendListManager != null) {
			mFriendListManager.removeObserver(this);
		}
		PushInfoObserver.getInstance().removeObserver(this);
		FriendInfoObserver.getInstance().removeObserver(this);
		clearNoticeCountBitmap();
		// mLetter is set only in onComplete when there are friends, so it can still be null here.
		if (mLetter != null) {
			mLetter.setOnCharItemClickListener(null);
			mLetter.destroyView();
			mLetter = null;
		}
		mOnCharItemClickListener = null;
		mFooterView = null;
		mBottomContactCountView = null;
		mFriendListView = null;
		mFriends = null;
		mFriendAdapter = null;
		mSections = null;
		mMap = null;
		mPositions = null;
		mIndexer = null;
		mFriendListManager = null;
		mHeaderView = null;
		friend_list_empty=null;
		protimg=null;
		tNoticeCountBitmap=null;
		mHeaderOnClick=null;
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	BladeView.OnCharItemClickListener mOnCharItemClickListener = new BladeView.OnCharItemClickListener() {

		@Override
		public void onItemClick(String s) {
			// Letters without an entry in mIndexer are ignored; otherwise the list scrolls to that
			// section's position.
			if (mIndexer.get(s) != null) {
				mFriendListView.setSelection(mIndexer.get(s));
			}
		}
	};

	@Override
	public void onComplete() {
		// Results that arrive after finish are dropped.
		if (!isFinishing()) {
			mFriends = mFriendListManager.getFriendList();
			mSections = mFriendListManager.getSections();
			mMap = mFriendListManager.getMap();
			mPositions = mFriendListManager.getPositions();
			mIndexer = mFriendListManager.getIndexer();
			// With friends, the sections are copied into an array for the letter bar and the empty
			// view is hidden; with none, the bar is hidden and the empty view shown.
			if (mFriends.size() != 0) {
				String b[] = new String[mSections.size()];
				for (int i = 0; i < mSections.size(); i++) {
					b[i] = mSections.get(i);
				}
				mLetter = (BladeView) findViewById(R.id.citys_bladeview);
				mLetter.setOnCharItemClickListener(mOnCharItemClickListener);
				mLetter.initQuickBarIndex(b);
				mLetter.setVisibility(View.VISIBLE);
				friend_list_empty.setVisibility(View.GONE);
			} else {
				if (mLetter != null) {
					mLetter.setVisibility(View.GONE);
				}
				friend_list_empty.setVisibility(View.VISIBLE);
			}
			
			// The adapter receives all four structures together, so they must come from the same
			// load.
			mFriendAdapter.setData(mFriends, mMap, mSections, mPositions);
			if(mFriends!=null){
				updataContactFooter(mFriends.size());
			}
			else{
				updataContactFooter(0);
			}
			// The loading view is hidden after the first completed load and is not shown again
			// here.
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int aPosition, long id) {
		// Uses the same header offset as onItemLongClick, then opens the profile by user id.
		int position = aPosition - mFriendListView.getHeaderViewsCount();
		if (mFriends != null && position >= 0 && position < mFriends.size()) {
			// 查看用户详情
			 UserProfileUtils.showUserProfile(this, mFriends.get(position).getBase().getUser_id());
		}
	}

	@Override
	public void OnFriendAdd(FriendBase aFriendBase) {
		// Each friend event rebuilds the list from a new load instead of patching the current
		// data.
		mFriendListManager.getNewData();
	}

	@Override
	public void OnFriendRemove(String aUserID) {
		mFriendListManager.getNewData();
	}

	@Override
	public void OnFriendChagend(FriendBase aFriendBase) {
		mFriendListManager.getNewData();
	}

	@Override
	public void OnNewFriendRequestCount(int aCount) {
		// The count travels in arg1 and is applied in onHandleMessage rather than by touching the
		// views in this callback.
		Message msg = obtainMessage();
		msg.what = HANDLE_REQUEST_NOTIFY;
		msg.arg1 = aCount;
		sendMessage(msg);
	}

	/**
	 * Other push counts are not shown on this screen.
	 */
	@Override
	public void OnNewMessageNoticeCount(int aCount) {

	}

	@Override
	public void OnNewFriendStoreCount(int aCount) {

	}

	@Override
	public void OnNewStoreNoticeCount(int aCount) {

	}

	@Override
	public void OnNewVersionNoticeCount(int aCount) {

	}

	@Override
	public void OnFriendAddStoreInfoChanged(String aFriendTotal, String aFriendStoreTotal, String aNewStoreTotal) {

	}

	@Override
	protected void onGestureBack() {
		finish();
	}

	private void clearNoticeCountBitmap() {
		// Recycles only a bitmap that is still live, so repeated calls do nothing further.
		if (tNoticeCountBitmap != null && !tNoticeCountBitmap.isRecycled()) {
			tNoticeCountBitmap.recycle();
			tNoticeCountBitmap = null;
		}
	}

	private void setNewRequestCount(int aNewCount) {
		// A positive count draws a new badge bitmap after freeing the old one; zero or less hides
		// the badge.
		if (aNewCount > 0) {
			clearNoticeCountBitmap();
			tNoticeCountBitmap = PublicFunction.getMsgCountBitmap(this, aNewCount);
			protimg.setVisibility(View.VISIBLE);
			protimg.setImageBitmap(tNoticeCountBitmap);
		} else {
			protimg.setVisibility(View.GONE);
		}
		// The adapter is refreshed after every badge change.
		mFriendAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		// Only HANDLE_REQUEST_NOTIFY messages are handled; others are ignored.
		if (aMsg.what == HANDLE_REQUEST_NOTIFY) {
			setNewRequestCount(aMsg.arg1);
		}
	}

	/**
	 * Share and store count changes are ignored here.
	 */
	@Override
	public void OnFriendShareCountChanged(String aUserID, int aShareCount) {

	}

	@Override
	public void OnFriendStoreCountChanged(String aUserID, int aStoreCount) {

	}

	@Override
	public void OnNewMayknowFriendsCount(int aCount) {
		
	}

}
