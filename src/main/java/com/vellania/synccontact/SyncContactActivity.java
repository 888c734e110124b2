/*
 * Runs a contact-sync flow inside one content frame, replacing whichever fragment is shown there
 * with the next screen. The flow starts on the logic fragment. Its match result arrives through
 * OnSyncContactMatch and is cached in the two array fields for the combined stores-and-friends
 * screen. Each fragment is created lazily, kept in a field and reused, so every show method hands
 * it fresh data before the replace.
 */
package com.vellania.synccontact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.util.StatiticsUtils;

import java.util.ArrayList;

public class SyncContactActivity extends BaseActivity {
	/**
	 * Used as the statistics key in onCreate, and set to null in onDestroy.
	 */
	private String TAG = "SyncContactActivity";
	
	private SyncContactLogicFragment mSyncContactLogicFragment = null;
	private SyncStoresFragment mSyncStoresFragment = null;
	private SyncFriendsFragment mSyncFriendsFragment = null;
	private SyncStoresAndFriendsFragment mSyncStoresAndFriendsFragment = null;
	
	/**
	 * Read from the launching intent with a default of false, passed to the logic fragment and
	 * sent back in the result intent.
	 */
	private boolean mFromregister = false;
	
	/**
	 * Filled only by OnSyncContactMatch, so they stay null until a match has been delivered.
	 */
	private FriendBase[] mUserBaseList;
	private StoreBase[] mStoreBaseList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//趋势统计
		StatiticsUtils.tongji(TAG, StatiticsUtils.SYNC_CONTACT);
		
		mFromregister = getIntent().getBooleanExtra("fromregister", false);
		
		setContentView(R.layout.synccontact);
		
		// The logic fragment is always the first screen shown.
		showContactsFragment();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TAG = null;
		mSyncContactLogicFragment = null;
		mSyncStoresFragment = null;
		mSyncFriendsFragment = null;
		mSyncStoresAndFriendsFragment = null;
		mUserBaseList = null;
		mStoreBaseList = null;
	}
	
	/**
	 * Returns RESULT_OK carrying the same fromregister flag it received, so the caller can tell
	 * which path opened this screen.
	 */
	public void closeSyncContactView() {
		Intent intent = new Intent();
		intent.putExtra("fromregister", mFromregister);
		setResult(RESULT_OK, intent);	
		finish();
	}
	
	@Override
	protected void onKeyBack() {
		// Only the logic fragment handles back itself; any other fragment closes the activity
		// outright, and an empty frame ignores the key.
		BaseFragment details = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.sync_contact_content_frame);
		if (details != null) {
			if(details instanceof SyncContactLogicFragment) {
				details.back();
			} else {
				finish();
			}
		}
	}
	
	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	protected void onGestureBack() {

	}
	
	/**
	 * Passes the cached match arrays, which are null if OnSyncContactMatch has not run yet.
	 */
	public void showSyncStoresAndFriendsFragment() {
		if(mSyncStoresAndFriendsFragment == null) {
			mSyncStoresAndFriendsFragment = new SyncStoresAndFriendsFragment();
		}
		
		mSyncStoresAndFriendsFragment.setData(mUserBaseList, mStoreBaseList);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sync_contact_content_frame,
				mSyncStoresAndFriendsFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Commits even after state has been saved, at the cost that this change can be lost if the
		// activity is later restored.
		ft.commitAllowingStateLoss();
	}
	
	public void showContactsFragment() {
		if(mSyncContactLogicFragment == null) {
			mSyncContactLogicFragment = new SyncContactLogicFragment();
		}
		
		mSyncContactLogicFragment.setFromRegister(mFromregister);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sync_contact_content_frame,
				mSyncContactLogicFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Hands both match arrays to the stores fragment, while the overload below passes only the
	 * store array.
	 */
	public void showStoresFragment(FriendBase[] aUserBaseList, StoreBase[] aStoreBaseList) {
		if(mSyncStoresFragment == null) {
			mSyncStoresFragment = new SyncStoresFragment();
		}
			
		mSyncStoresFragment.setSyncContactMatch(aUserBaseList, aStoreBaseList);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sync_contact_content_frame,
				mSyncStoresFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}
	
	public void showStoresFragment(StoreBase[] aStoreBaseList) {
		if(mSyncStoresFragment == null) {
			mSyncStoresFragment = new SyncStoresFragment();
		}
		
		mSyncStoresFragment.setMatchData(aStoreBaseList);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sync_contact_content_frame,
				mSyncStoresFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Sets no data, so a reused stores fragment shows whatever data it was last given; a newly
	 * created one has none.
	 */
	public void backStoresFragment() {
		if(mSyncStoresFragment == null) {
			mSyncStoresFragment = new SyncStoresFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sync_contact_content_frame,
				mSyncStoresFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Takes lists instead of arrays: the friends plus the stores already selected.
	 */
	public void showFriendsFragment(ArrayList<FriendBase> aUserBaseList, 
			ArrayList<StoreBase> aSelectedList) {
		if(mSyncFriendsFragment == null) {
			mSyncFriendsFragment = new SyncFriendsFragment();
		}
		
		mSyncFriendsFragment.setData(aUserBaseList, aSelectedList);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sync_contact_content_frame,
				mSyncFriendsFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}
	
	public void showFriendsFragment(FriendBase[] aUserBaseList) {
		if(mSyncFriendsFragment == null) {
			mSyncFriendsFragment = new SyncFriendsFragment();
		}
		
		mSyncFriendsFragment.setMatchData(aUserBaseList);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sync_contact_content_frame,
				mSyncFriendsFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Always caches the result, but only forwards it when the logic fragment is the one currently
	 * in the frame.
	 */
	@Override
	public void OnSyncContactMatch(FriendBase[] aUserBaseList, StoreBase[] aStoreBaseList) {
		mUserBaseList = aUserBaseList;
		mStoreBaseList = aStoreBaseList;
		BaseFragment details = (BaseFragment)getSupportFragmentManager()
				.findFragmentById(R.id.sync_contact_content_frame);
		if(details != null && details instanceof SyncContactLogicFragment) {
			((SyncContactLogicFragment)details).OnSyncContactMatch(aUserBaseList, aStoreBaseList);
		}
	}
}
