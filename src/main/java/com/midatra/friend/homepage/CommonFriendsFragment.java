/*
 * Shows the stores that a friend has collected in common, fetched once the fragment's view exists.
 * onCreateView builds the list and adapter. onViewCreated then picks the FriendProfile, from saved
 * state after recreation or otherwise from the hosting UserProfileActivity, and starts the request
 * with its user id. The listener callbacks either fill the adapter, reveal the empty view, or
 * report the error and return to the profile screen. Tapping a row opens that row's user profile.
 */
package com.midatra.friend.homepage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.main.R;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnGetCommonListListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.CommonFriends;
import com.vellania.model.FriendProfile;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

/**
 * 好友都收藏过的美店列表界面
 */
public class CommonFriendsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView mCommonFriendsList;
	private CommonFriendsAdapter mCommonFriendsAdapter;

	private View mEmptyView = null;
	private FriendProfile mFriendProfile = null;

	/**
	 * Saving the profile lets onViewCreated restore it after recreation without reading it from
	 * the activity again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFriendProfile != null) {
			outState.putSerializable("FriendProfile", mFriendProfile);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			mFriendProfile = (FriendProfile) savedInstanceState
					.getSerializable("FriendProfile");
		} else {
			// Requires the hosting activity to be a UserProfileActivity; any other host throws
			// ClassCastException here.
			mFriendProfile = ((UserProfileActivity) getBaseActivity())
					.getFriendProfile();
		}
		// Runs here rather than in onCreateView, so the list, empty view and adapter already exist
		// when the callbacks use them.
		loadCommentFriends(mFriendProfile.getUserInfo().getUser_id());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.comment_friends_layout, null);
		mCommonFriendsList = (ListView) mRootView
				.findViewById(R.id.common_friends_list);
		mCommonFriendsList.setOnItemClickListener(this);
		mEmptyView = mRootView.findViewById(R.id.store_evaluate_nodata);

		mCommonFriendsAdapter = new CommonFriendsAdapter(getBaseActivity());
		mCommonFriendsList.setAdapter(mCommonFriendsAdapter);
		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.profile_user_common_friends_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadCommentFriends(String aUserID) {

		// The progress dialog opened here is closed by both the success and the failure callback.
		showLoadingProgressDialog(R.string.waiting);
		ApiFriends.getInstance().getCommonList(getBaseActivity(), aUserID,
				new OnGetCommonListListener() {

					@Override
					public void onSuccess(CommonFriends[] aCommonFriends) {
						// On a null or empty result the adapter is not updated and keeps whatever
						// data it held; the empty view is made visible and attached to the list.
						if (aCommonFriends == null
								|| aCommonFriends.length == 0) {
							mEmptyView.setVisibility(View.VISIBLE);
							mCommonFriendsList.setEmptyView(mEmptyView);
						} else {
							mCommonFriendsAdapter.setData(aCommonFriends);
						}
						dismissProgressDialog();

					}

					@Override
					public void onFailure(String aResponseCode) {
						// The response code is mapped to a readable message through ErrorCode
						// before the toast; the fragment then leaves through back.
						T.showLong(getBaseActivity(),
								ErrorCode.getErrorStr(getBaseActivity(),
										aResponseCode));
						dismissProgressDialog();
						back();

					}
				});
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	/**
	 * Replaces the base back behaviour by asking the UserProfileActivity to show the profile
	 * fragment; the home menu item and a failed load both route here.
	 */
	@Override
	public void back() {
		((UserProfileActivity) getBaseActivity()).showProfileFragment();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position; getItem returns null only before any data has been set.
		CommonFriends tCommonFriends = mCommonFriendsAdapter.getItem(arg2);
		if (tCommonFriends != null) {
			UserProfileUtils.showUserProfile(getActivity(), tCommonFriends
					.getUserbase().getUser_id());
		}
	}

}
