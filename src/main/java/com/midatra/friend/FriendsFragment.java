/*
 * Shows the user's friends as a sectioned list with a pinned section header, a letter index bar
 * and a header row that carries badges and a summary of stored counts. initData queues
 * HANDLE_LIST_NOTIFY, onHandleMessage asks FriendsUtil for new data, and onComplete copies the
 * manager's list, section and index structures into fields, then binds the adapter, index bar and
 * header. Push and friend-storage callbacks either reload the list directly or post messages that
 * onHandleMessage turns into badge and header updates. Observers are registered in onCreate and
 * onViewCreated and removed in onDestroy, where every cached view, bitmap and list reference is
 * released.
 */
package com.midatra.friend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.adapter.FriendsListAdapter;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnDelFriendsListener;
import com.vellania.bussiness.FriendsUtil;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.fragment.BaseFragment;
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
public class FriendsFragment extends BaseFragment implements View.OnClickListener,
		OnDataLoadComplete, AdapterView.OnItemLongClickListener, OnFriendInfoListener,
		OnPushInfoListener, AdapterView.OnItemClickListener, BladeView.OnCharItemClickListener {

	private View mFooterView = null;

	private FriendsUtil mFriendListManager;

	private View mHeaderView = null;

	private FriendsListAdapter mFriendAdapter;

	private PinnedHeaderListView mFriendListView;

	/**
	 * mSections, mPositions, mIndexer and mMap are snapshots taken from FriendsUtil in onComplete;
	 * mIndexer maps an index-bar letter to the list position that onItemClick(String) jumps to.
	 */
	private List<String> mSections;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private Map<String, List<FriendBase>> mMap;

	private ImageView new_friend_view_new_count;
	

	/**
	 * Badge bitmaps belong to this fragment: each is recycled before it is replaced and again in
	 * onDestroy.
	 */
	private Bitmap mNewFriendsCountBitmap;

	private ImageView maybe_know_friend_view_new_count = null;

	private TextView all_friends_info_content = null;

	/**
	 * Message codes for onHandleMessage, which acts only on 1, 4, 5 and 6; messages with codes 2
	 * and 3 match no branch and are dropped.
	 */
	private final int HANDLE_REQUEST_NOTIFY = 1;
	private final int HANDLE_FRIEND_STORECOUNT_NOTIFY = 2;
	private final int HANDLE_FRIEND_SHARECOUNT_NOTIFY = 3;
	private final int HADDLE_FRIEND_STATUS_NOTIFY = 4;
	private final int HANDLE_MAYKNOW_FRIENDS_NOTIFY = 5;
	private final int HANDLE_LIST_NOTIFY = 6;

	/**
	 * Stays null until the first onComplete; the item click handlers check it for null and use its
	 * size as the bounds check.
	 */
	private List<FriendBase> mFriends;

	private BladeView mLetter;

	private Bitmap mMayknowCountBitmap = null;
	
	/**
	 * Spinner shown until the first onComplete hides it.
	 */
	private View mLoadingView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with FriendsUtil and the friend-storage observer before any view exists; both
		// are removed in onDestroy.
		super.onCreate(savedInstanceState);
		mFriendListManager = new FriendsUtil();
		mFriendListManager.addObserver(this);
		FriendInfoObserver.getInstance().addObserver(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRootView is inherited from BaseFragment and is read later by initData and onComplete,
		// so it must be set here.
		mRootView = View.inflate(getBaseActivity(), R.layout.friendlist_layout,
				null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData has to run first because it inflates mHeaderView, which initHeaderView looks up
		// views in; the push observer is added last because push counts feed setNewRequestCount
		// and setMayknowFriendsCount, which need the badge views found by initHeaderView.
		initData();
		initHeaderView();
		PushInfoObserver.getInstance().addObserver(this);

	}

	private void initHeaderView() {
		mHeaderView.findViewById(R.id.friends_listview_search)
				.setOnClickListener(this);
		mHeaderView.findViewById(R.id.new_friend_view).setOnClickListener(this);
		mHeaderView.findViewById(R.id.maybe_know_friend_view)
				.setOnClickListener(this);
		mHeaderView.findViewById(R.id.all_friends_info).setOnClickListener(
				this);
		mHeaderView.findViewById(R.id.find_more_friends).setOnClickListener(
				this);
		all_friends_info_content = (TextView) mHeaderView
				.findViewById(R.id.all_friends_info_content);
		maybe_know_friend_view_new_count = (ImageView) mHeaderView
				.findViewById(R.id.maybe_know_friend_view_new_count);
		new_friend_view_new_count = (ImageView) mHeaderView
				.findViewById(R.id.new_friend_view_new_count);
	}

	/**
	 * Rebuilds the header from two sources: badge counts from PushInfoObserver and three count
	 * strings from ConfigInfoStorage.
	 */
	private void updateHeaderView() {
		int friendrequestcount = PushInfoObserver.getInstance()
				.getFriendRequestCount(getBaseActivity());
		setNewRequestCount(friendrequestcount);
		int mayknowFriendcount = PushInfoObserver.getInstance()
				.getMayknowFriendCount(getBaseActivity());
		setMayknowFriendsCount(mayknowFriendcount);
        

		String friendscount = ConfigInfoStorage.getInstance().getConfigInfo(
				ConfigUtils.CONFIG_TYPE_FRIENDS_COUNT);
		String storecount = ConfigInfoStorage.getInstance().getConfigInfo(
				ConfigUtils.CONFIG_TYPE_FRIENDS_STORE_COUNT);
		String newstorecount = ConfigInfoStorage.getInstance().getConfigInfo(
				ConfigUtils.CONFIG_TYPE_FRIENDS_NEW_STORE_COUNT);
		// A null or empty friend list hides the summary row and shows the empty-list hint instead.
		if (mFriends != null && mFriends.size() > 0) {

			// A null or "0" store count hides the summary row even when there are friends.
			if (storecount == null || storecount.equals("0")) {
				mHeaderView.findViewById(R.id.all_friends_info).setVisibility(
						View.GONE);
			} else {
             		String content= null;
             		// With no new items, the template without [newcount] is used. Otherwise the
             		// new count is wrapped in a red font tag. For example, friends "12", stored
             		// "5" and new "2" fill all_friend_store_info2 as 12, 5 and <font
             		// color="red">2</font>, and Html.fromHtml renders the tag.
             		if ((newstorecount == null || storecount == null || newstorecount.equals("0"))){
             			content= getString(R.string.all_friend_store_info).replace("[friendcount]", friendscount)
						.replace("[storecount]", storecount);
             		}
             		else{
             			content= getString(R.string.all_friend_store_info2).replace("[friendcount]", friendscount)
						.replace("[storecount]", storecount).replace("[newcount]", "<font color=\"red\">"+newstorecount+"</font>");
             		}
				
				mHeaderView.findViewById(R.id.all_friends_info).setVisibility(
						View.VISIBLE);
				all_friends_info_content.setText(Html.fromHtml(content));
			}
			mHeaderView.findViewById(R.id.all_friends_list_empty).setVisibility(
					View.GONE);
		} else {
			mHeaderView.findViewById(R.id.all_friends_info).setVisibility(
					View.GONE);
			mHeaderView.findViewById(R.id.all_friends_list_empty)
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds the list: header and footer are added before setAdapter, which older Android versions
	 * require. The adapter also serves as the scroll listener.
	 */
	private void initData() {
		mLoadingView = mRootView.findViewById(R.id.friend_list_loading);
		mFriendListView = (PinnedHeaderListView) mRootView
				.findViewById(R.id.citys_list);
		mHeaderView = View.inflate(getBaseActivity(),
				R.layout.friend_list_header_layout, null);
		mFriendListView.addHeaderView(mHeaderView);
		mFooterView = View.inflate(getBaseActivity(),
				R.layout.friends_listview_footer_view, null);
		mFriendListView.addFooterView(mFooterView);
		mFriendListView.setOnItemLongClickListener(this);
		mFriendListView.setOnItemClickListener(this);

		mFriendAdapter = new FriendsListAdapter(getBaseActivity(), false);
		mFriendListView.setAdapter(mFriendAdapter);
		mFriendListView.setOnScrollListener(mFriendAdapter);
		// The pinned header is inflated against the list so it gets the list's layout params, but
		// it is not attached, because the list draws it itself.
		mFriendListView.setPinnedHeaderView(LayoutInflater.from(
				getBaseActivity()).inflate(R.layout.friend_listitem_header,
				mFriendListView, false));
		// Queues a message rather than loading here; the load happens when onHandleMessage calls
		// getNewData.
		sendEmptyMessage(HANDLE_LIST_NOTIFY);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.addfriendmenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only unmatched menu items reach super; add-friend and search return true directly.
		boolean tResult = true;
		if (item.getItemId() == R.id.addf) {
			Intent i = new Intent(getBaseActivity(), AddFriendActivity.class);
			startActivity(i);
			return true;
		} else if (item.getItemId() == R.id.search) {
			Intent intent = new Intent(getBaseActivity(),
					SearchableActivity.class);
			// The "type" extra selects friend search, the same as the search row in the list
			// header.
			intent.putExtra("type", SearchableUtils.SEARCHFRIEND);
			startActivity(intent);
			return true;

		} else {
			tResult = super.onOptionsItemSelected(item);
		}
		return tResult;

	}

	@Override
	public void onClick(View v) {

		// Dispatches clicks by view id for the header rows wired in initHeaderView; any other id
		// is ignored.
		if (v.getId() == R.id.new_friend_view) {
			Intent is = new Intent(getBaseActivity(), NewFriendsActivity.class);
			startActivity(is);
		} else if (v.getId() == R.id.friends_listview_search) {
			Intent intent = new Intent(getBaseActivity(),
					SearchableActivity.class);
			intent.putExtra("type", SearchableUtils.SEARCHFRIEND);
			startActivity(intent);

		} else if (v.getId() == R.id.maybe_know_friend_view) {
			Intent is = new Intent(getBaseActivity(),
					MayknowFriendsActivity.class);
			startActivity(is);
		} else if (v.getId() == R.id.all_friends_info) {
			UserProfileUtils.showAllUserProfile(getBaseActivity());
		} else if (v.getId() == R.id.find_more_friends) {
			Intent i = new Intent(getBaseActivity(),
					SystemContactFriendsActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Asks for confirmation, putting the friend's display name in place of "%" in the prompt. Only
	 * the right button sends the delete; the left button and Back just close the dialog.
	 */
	private void deleteFriend(final UserBase aUser) {

		showVellaniaDialog(getBaseActivity(),
				getString(R.string.prompt),
				getString(R.string.deletefriend).replace("%",
						aUser.getshowName()),
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						aDialog.dismiss();
						// Without a connection, nothing is sent and a network error toast is
						// shown.
						if (HttpTools.isNetConnect()) {
							showLoadingProgressDialog(R.string.waiting);
							// The request handle is kept in the inherited mCurrentRequestHandle
							// field.
							mCurrentRequestHandle = ApiFriends.getInstance()
									.del(getBaseActivity(), aUser.getUser_id(),
											new OnDelFriendsListener() {
												@Override
												public void onSuccess() {

													// Local records are removed only after the server
													// confirms: the friend entry, that user's pending
													// friend requests and the share-circle posts they
													// wrote.
													FriendInfoStorage
															.getInstance()
															.delFriend(
																	aUser.getUser_id());
													FriendRequestInfoStorage
															.getInstance()
															.deleteFriendRequest(
																	aUser.getUser_id());
													ShareInfoStorage
															.getInstance()
															.delShareCircleByAuthor(
																	aUser.getUser_id());

													T.showShort(
															getBaseActivity(),
															getString(R.string.del_friend_success));
													dismissProgressDialog();
												}

												@Override
												public void onFailure(
														String aResponseCode) {
													// The server's response code is mapped to a message
													// through ErrorCode.
													T.showShort(
															getBaseActivity(),
															ErrorCode
																	.getErrorStrResId(
																			getBaseActivity(),
																			aResponseCode));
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
	public void onPause() {
		super.onPause();
		// Closes the index-bar popup when the fragment leaves the foreground; mLetter is null
		// until a non-empty list has loaded.
		if (mLetter != null) {
			mLetter.dismissPopupWindow();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mFriendListManager may already be null, so it is checked before it is unregistered.
		if (mFriendListManager != null) {
			mFriendListManager.removeObserver(this);
		}
		PushInfoObserver.getInstance().removeObserver(this);
		FriendInfoObserver.getInstance().removeObserver(this);
		// Recycles the bitmaps before the fields below are nulled, because clearNoticeCountBitmap
		// reads those fields.
		clearNoticeCountBitmap();
		// The index bar is unhooked and torn down before its reference is dropped.
		if (mLetter != null) {
			mLetter.dismissPopupWindow();
			mLetter.setOnCharItemClickListener(null);
			mLetter.destroyView();
			mLetter = null;
		}
		mFooterView = null;
		mFriendListView = null;
		mFriends = null;
		mFriendAdapter = null;
		mSections = null;
		mMap = null;
		mPositions = null;
		mIndexer = null;
		mFriendListManager = null;
		mHeaderView = null;
		new_friend_view_new_count = null;
		mNewFriendsCountBitmap = null;
		mMayknowCountBitmap = null;

	}

	@Override
	public void onComplete() {
		// Results that arrive after the activity has started finishing are ignored.
		if (!getBaseActivity().isFinishing()) {
			mFriends = mFriendListManager.getFriendList();
			mSections = mFriendListManager.getSections();
			mMap = mFriendListManager.getMap();
			mPositions = mFriendListManager.getPositions();
			mIndexer = mFriendListManager.getIndexer();

			// A non-empty list binds the index bar again on every load. An empty list hides the
			// bar only if an earlier load had already found it.
			if (mFriends.size() != 0) {
				// Section names are copied into an array because initQuickBarIndex takes String[].
				final String[] sectionNames = new String[mSections.size()];
				for (int i = 0; i < mSections.size(); i++) {
					sectionNames[i] = mSections.get(i);
				}
				mLetter = (BladeView) mRootView
						.findViewById(R.id.citys_bladeview);
				mLetter.setOnCharItemClickListener(this);
				mLetter.initQuickBarIndex(sectionNames);
				mLetter.setVisibility(View.VISIBLE);
			} else if (mLetter != null) {
				mLetter.setVisibility(View.GONE);
			}

			// The adapter gets the same snapshot the fragment keeps, so click positions and
			// mFriends stay in step.
			mFriendAdapter.setData(mFriends, mMap, mSections, mPositions);

			// Runs after mFriends is assigned, because updateHeaderView branches on its size.
			updateHeaderView();
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnFriendAdd(FriendBase aFriendBase) {
		// Adds, removes and changes all trigger a full reload through getNewData; the argument is
		// not used.
		if (mFriendListManager != null) {
			mFriendListManager.getNewData();
		}

	}

	@Override
	public void OnFriendRemove(String aUserID) {
		if (mFriendListManager != null) {
			mFriendListManager.getNewData();
		}

	}

	@Override
	public void OnFriendChagend(FriendBase aFriendBase) {
		if (mFriendListManager != null) {
			mFriendListManager.getNewData();
		}

	}

	@Override
	public void OnNewFriendRequestCount(int aCount) {
		// The count travels in arg1 and is applied later in onHandleMessage.
		Message msg = obtainMessage();
		msg.what = HANDLE_REQUEST_NOTIFY;
		msg.arg1 = aCount;
		sendMessage(msg);
	}

	@Override
	public void OnNewMayknowFriendsCount(int aCount) {
		Message msg = obtainMessage();
		msg.what = HANDLE_MAYKNOW_FRIENDS_NOTIFY;
		msg.arg1 = aCount;
		sendMessage(msg);
	}

	/**
	 * The remaining push count callbacks are accepted and ignored.
	 */
	@Override
	public void OnNewFriendStoreCount(int aCount) {

	}

	@Override
	public void OnNewStoreNoticeCount(int aCount) {

	}

	@Override
	public void OnNewVersionNoticeCount(int aCount) {

	}

	/**
	 * Each bitmap is recycled only if it is non-null and not already recycled.
	 */
	private void clearNoticeCountBitmap() {
		if (mNewFriendsCountBitmap != null && !mNewFriendsCountBitmap.isRecycled()) {
			mNewFriendsCountBitmap.recycle();
			mNewFriendsCountBitmap = null;
		}
		if (mMayknowCountBitmap != null && !mMayknowCountBitmap.isRecycled()) {
			mMayknowCountBitmap.recycle();
			mMayknowCountBitmap = null;
		}

	}

	/**
	 * A count above zero builds a fresh badge bitmap, recycling the previous one first, so a count
	 * of 3 shows the bitmap from getMsgCountBitmap(context, 3). Zero or a negative count hides the
	 * badge.
	 */
	private void setNewRequestCount(int aNewCount) {
		if (aNewCount > 0) {
			if (mNewFriendsCountBitmap != null
					&& !mNewFriendsCountBitmap.isRecycled()) {
				mNewFriendsCountBitmap.recycle();
				mNewFriendsCountBitmap = null;

			}
			mNewFriendsCountBitmap = PublicFunction.getMsgCountBitmap(
					getBaseActivity(), aNewCount);
			new_friend_view_new_count.setVisibility(View.VISIBLE);
			new_friend_view_new_count.setImageBitmap(mNewFriendsCountBitmap);
		} else {
			new_friend_view_new_count.setVisibility(View.GONE);
		}
		// The adapter is refreshed after every request-count change, whichever branch ran.
		mFriendAdapter.notifyDataSetChanged();

	}

	/**
	 * Same as setNewRequestCount but for the may-know badge, and without refreshing the adapter.
	 */
	private void setMayknowFriendsCount(int aCount) {
		if (aCount > 0) {
			if (mMayknowCountBitmap != null
					&& !mMayknowCountBitmap.isRecycled()) {
				mMayknowCountBitmap.recycle();
				mMayknowCountBitmap = null;
			}
			mMayknowCountBitmap = PublicFunction.getMsgCountBitmap(
					getBaseActivity(), aCount);
			maybe_know_friend_view_new_count.setVisibility(View.VISIBLE);
			maybe_know_friend_view_new_count
					.setImageBitmap(mMayknowCountBitmap);

		} else {
			maybe_know_friend_view_new_count.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == HANDLE_REQUEST_NOTIFY) {
			setNewRequestCount(aMsg.arg1);
		} else if (aMsg.what == HADDLE_FRIEND_STATUS_NOTIFY) {
			updateHeaderView();
		} else if (aMsg.what == HANDLE_MAYKNOW_FRIENDS_NOTIFY) {
			setMayknowFriendsCount(aMsg.arg1);
		} else if (aMsg.what == HANDLE_LIST_NOTIFY) {
			// The manager is null after onDestroy, so a message still queued at that point does
			// nothing.
			if (mFriendListManager != null) {
				mFriendListManager.getNewData();
			}
		}
	}

	@Override
	public void OnFriendShareCountChanged(String aUserID, int aShareCount) {
		// The user id goes in obj and the count in arg1.
		Message msg = obtainMessage();
		msg.what = HANDLE_FRIEND_SHARECOUNT_NOTIFY;
		msg.obj = aUserID;
		msg.arg1 = aShareCount;
		sendMessage(msg);
	}

	@Override
	public void OnFriendStoreCountChanged(String aUserID, int aStoreCount) {
		Message msg = obtainMessage();
		msg.what = HANDLE_FRIEND_STORECOUNT_NOTIFY;
		msg.obj = aUserID;
		msg.arg1 = aStoreCount;
		sendMessage(msg);

	}

	@Override
	public void OnFriendAddStoreInfoChanged(String aFriendTotal,
			String aFriendStoreTotal, String aNewStoreTotal) {
		// The three totals are not forwarded; updateHeaderView reads them again from
		// ConfigInfoStorage.
		sendEmptyMessage(HADDLE_FRIEND_STATUS_NOTIFY);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int aPosition,
			long id) {
		// list positions include the header view
		int position = aPosition - mFriendListView.getHeaderViewsCount();
		// With one header view, a tap at position 1 maps to friend 0. Negative results and results
		// past the last friend, such as the footer, are ignored.
		if (mFriends != null && position >= 0 && position < mFriends.size()) {
			FriendBase tFriendBase = mFriendAdapter.getItem(position);
			UserProfileUtils.showUserProfile(getBaseActivity(), tFriendBase
					.getBase().getUser_id());
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int aPosition, long id) {
		int position = aPosition - mFriendListView.getHeaderViewsCount();
		if (mFriends != null && position >= 0 && position < mFriends.size()) {
			FriendBase tFriendBase = mFriendAdapter.getItem(position);
			deleteFriend(tFriendBase.getBase());
		}
		// Returning true consumes the long press, so onItemClick does not also open the profile.
		return true;
	}

	@Override
	public void OnNewMessageNoticeCount(int aCount) {

	}

	@Override
	public void back() {

	}

	@Override
	public void onItemClick(String letter) {
		if (mFriendListView != null) {
			if (mIndexer != null) {
				if (mIndexer.get(letter) != null) {
					mFriendListView.setSelection(mIndexer.get(letter));
				}
			}
		}

	}

}
