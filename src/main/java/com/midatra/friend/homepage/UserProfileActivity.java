/*
 * Hosts a user's home page in the single container R.id.details and shows either the profile
 * fragment or the stores fragment, depending on intent extras. The fragments read the chosen
 * profile, search entry and profile type back through the public getters. A friend's profile is
 * shown from the local FriendProfileInfoStorage when present and is always refreshed through
 * ApiUser.Detail. The result is written to FriendInfoStorage and either shown in a new fragment or
 * pushed into the existing one. Profile type and data survive recreation through the
 * saved-instance bundle, with the type stored as 0, 1 or 2.
 */
package com.midatra.friend.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.midatra.main.R;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnUserDetailListener;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendProfileInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendProfile;
import com.vellania.model.SearchUserBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

/**
 * 显示为好友或者非好友的个人主页信息
 * 
 */
public class UserProfileActivity extends BaseActivity {

    /**
     * Set from the local cache or from the detail request, and read by the fragments through
     * getFriendProfile.
     */
    private FriendProfile mFriendProfile = null;
    private SearchUserBase mSearchUserBase = null;
    private PROFILETYPE mProfileType = PROFILETYPE.FRIENDS;
    /**
     * Set in onDestroy so that request callbacks arriving later do no UI work.
     */
    private boolean mDestroyed = false;

    public enum PROFILETYPE {
        /** 好友 */
        FRIENDS,
        /** 非好友 */
        SEARCHUSER,
        /** 显示全部好友商铺 */
        SHOWALLSTORE;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys and the 0/1/2 type mapping here must match those read back in
        // onRestoreInstanceState.
        if (mFriendProfile != null) {
            outState.putSerializable("FriendProfile", mFriendProfile);
        }
        if (mSearchUserBase != null) {
            outState.putSerializable("SearchUserBase", mSearchUserBase);
        }
        if (mProfileType == PROFILETYPE.FRIENDS) {
            outState.putInt("ProfileType", 0);
        }
        else if (mProfileType == PROFILETYPE.SEARCHUSER) {
            outState.putInt("ProfileType", 1);
        }
        else if (mProfileType == PROFILETYPE.SHOWALLSTORE) {
            outState.putInt("ProfileType", 2);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mFriendProfile = (FriendProfile) savedInstanceState.getSerializable("FriendProfile");
            mSearchUserBase = (SearchUserBase) savedInstanceState.getSerializable("SearchUserBase");
            // getInt returns 0 when the key is absent, which maps to FRIENDS.
            int tProfileType = savedInstanceState.getInt("ProfileType");
            if (tProfileType == 0) {
                mProfileType = PROFILETYPE.FRIENDS;
            }
            else if (tProfileType == 1) {
                mProfileType = PROFILETYPE.SEARCHUSER;
            }
            else if (tProfileType == 2) {
                mProfileType = PROFILETYPE.SHOWALLSTORE;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_main);

        if (savedInstanceState == null) {
            // new activity created by intent
            Intent i = getIntent();

            // For the all-friends stores view, no detail request is made and the stores fragment
            // is shown at once.
            boolean show_all_friends_store = i.getBooleanExtra("show_all_friends_store", false);
            if (show_all_friends_store) {
                setProfileType(PROFILETYPE.SHOWALLSTORE);
                showStoresOfUserFragment();
            }
            else {
                mSearchUserBase = (SearchUserBase) i
                        .getSerializableExtra("searchuserbase");

                if (mSearchUserBase != null) {
                    // Type 1 is treated as a friend. mFriendProfile is still null on a fresh
                    // start, so the loading dialog shows and the profile fragment appears only
                    // after the request succeeds.
                    if (mSearchUserBase.getType() == 1) {
                        setProfileType(PROFILETYPE.FRIENDS);
                        loadDetailInfo(mSearchUserBase.getUserbase().getUser_id(), mFriendProfile == null);

                    } else {
                        // Other search types show the profile fragment from the search data with
                        // no detail request.
                        setProfileType(PROFILETYPE.SEARCHUSER);
                        showProfileFragment();
                    }

                }
                else {
                    setProfileType(PROFILETYPE.FRIENDS);

                    // A cached profile is shown immediately and the request runs without a dialog;
                    // without a cache the dialog shows until the first result arrives.
                    String userid = i.getStringExtra("friendid");
                    mFriendProfile = FriendProfileInfoStorage.getInstance(this).getFriendProfile(userid);
                    if (mFriendProfile != null) {
                        showProfileFragment();
                    }
                    loadDetailInfo(userid, mFriendProfile != null ? false : true);
                }
            }
        }
        else if (getSupportFragmentManager().findFragmentById(R.id.details) == null) {
            // recreated while the detail request was still loading
            Intent i = getIntent();
            // This branch runs when the activity is recreated with nothing in the container, such
            // as when the earlier request had not finished. The user id is taken again from the
            // original intent, and the request is reissued with the dialog.
            mSearchUserBase = (SearchUserBase) i.getSerializableExtra("searchuserbase");
            String userid = mSearchUserBase != null ? mSearchUserBase.getUserbase().getUser_id()
                    : i.getStringExtra("friendid");
            loadDetailInfo(userid, true);
        }
    }

    /**
     * The request handle is kept in mCurrentRequestHandle. On success, the first result creates
     * the profile fragment, and later results replace mFriendProfile and call updateView when the
     * shown fragment is a UserProfileFragment.
     */
    private void loadDetailInfo(String mUserid, boolean aShowLoading) {
        if (aShowLoading) {
            showLoadingProgressDialog(R.string.waiting);
        }

        mCurrentRequestHandle = ApiUser.getInstance().Detail(
                this, mUserid, new OnUserDetailListener() {
                    @Override
                    public void onSuccess(final FriendProfile aFriendProfile) {
                        // Skips storage and UI work once the activity is finishing or destroyed.
                        if (!isFinishing() && !mDestroyed) {
                            FriendInfoStorage.getInstance().editFriend(aFriendProfile.getUserInfo().getUser_id(),
                                    aFriendProfile.getUserInfo());
                            dismissProgressDialog();
                            if (mFriendProfile == null) {
                                mFriendProfile = aFriendProfile;
                                showProfileFragment();
                            }
                            else {
                                mFriendProfile = aFriendProfile;
                                // 更新显示控件内容
                                BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.details);
                                if (mCurrentShowFragment != null
                                        && mCurrentShowFragment instanceof UserProfileFragment) {
                                    ((UserProfileFragment) mCurrentShowFragment).updateView();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String aResponseCode) {
                        // The error text comes from ErrorCode for the response code. If no profile
                        // was shown yet, the container stays empty after the dialog closes.
                        if (!isFinishing() && !mDestroyed) {
                            T.showLong(UserProfileActivity.this,
                                    ErrorCode.getErrorStr(UserProfileActivity.this, aResponseCode));
                            dismissProgressDialog();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = false;
        // The home button in the action bar is handled like the back key.
        if (item.getItemId() == android.R.id.home) {
            onKeyBack();
            ret = true;
        }
        else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onKeyBack() {
        // Back is first offered to the current fragment's back(); the activity finishes only when
        // the container is empty.
        BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(R.id.details);
        if (mCurrentShowFragment != null) {
            mCurrentShowFragment.back();
        }
        else {
            this.finish();
        }
    }

    @Override
    protected void onHandleMessage(Message aMsg) {

    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onGestureBack() {

    }

    /**
     * replace keeps a single fragment in R.id.details. commitAllowingStateLoss lets the
     * transaction commit even after state is saved, as can happen when this is called from the
     * request callback.
     */
    public void showProfileFragment() {
        UserProfileFragment tFragment = new UserProfileFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.details, tFragment);
        ft.commitAllowingStateLoss();

    }

    public void showStoresOfUserFragment() {
        StoresOfUserFragment tFragment = new StoresOfUserFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.details, tFragment);
        ft.commitAllowingStateLoss();

    }

    public void showCommonFriendsFragment() {
        CommonFriendsFragment tFragment = new CommonFriendsFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.details, tFragment);
        ft.commitAllowingStateLoss();
    }

    public FriendProfile getFriendProfile() {
        return mFriendProfile;
    }

    public SearchUserBase getSearchUserBase() {
        return mSearchUserBase;
    }

    public PROFILETYPE getProfileType() {
        return mProfileType;
    }

    /**
     * Only records the type; callers also have to show a fragment, and onSaveInstanceState
     * persists whatever value is set here.
     */
    public void setProfileType(PROFILETYPE mProfileType) {
        this.mProfileType = mProfileType;
    }
}
