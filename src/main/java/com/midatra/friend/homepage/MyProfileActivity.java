/*
 * Hosts the own profile screens in a single container, starting with the profile fragment and
 * switching to the edit fragment when asked. It keeps the account info read at creation and
 * listens for profile changes, writing each new value into that object. List and share changes
 * also refresh the profile fragment when that fragment is the one shown. The observer is added in
 * onCreate and removed in onDestroy.
 */
package com.midatra.friend.homepage;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.midatra.main.R;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.account.OnProfileInfoListener;
import com.vellania.database.account.ProfileInfoObservers;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.AccountInfo;
import com.vellania.model.Pic;

public class MyProfileActivity extends BaseActivity implements
		OnProfileInfoListener {
	/**
	 * Read once in onCreate; the profile callbacks change this object in place, and getAccountInfo
	 * returns it.
	 */
	private AccountInfo mAccountInfo = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);

		mAccountInfo = AccountInfoStorage.getInstance().getAccountInfo();

		ProfileInfoObservers.getInstance().addObserver(this);
		showMyProfileFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = false;
		if (item.getItemId() == android.R.id.home) {
			onKeyBack();
			back = true;
		} else {
			back = super.onOptionsItemSelected(item);
		}
		return back;
	}

	/**
	 * Back is handed to the fragment in the container when one is there; the activity finishes
	 * only when the container is empty.
	 */
	protected void onKeyBack() {
		BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.details);
		if (mCurrentShowFragment != null) {
			mCurrentShowFragment.back();
		} else {
			finish();
		}
	}

	@Override
	protected void onGestureBack() {
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	/**
	 * Replaces whatever is in the container without adding a back stack entry. Committing with
	 * state loss allowed lets this run even after state is saved, though the change can then be
	 * lost when the activity is restored.
	 */
	public void showMyProfileFragment() {
		MyProfileFragment tFragment = new MyProfileFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.details, tFragment);
		ft.commitAllowingStateLoss();
	}

	public void showMyProfileEditIndexFragment() {
		MyProfileEditIndexFragment tFragment = new MyProfileEditIndexFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.details, tFragment);
		ft.commitAllowingStateLoss();
	}

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	@Override
	public void OnNewName(String aName) {
		mAccountInfo.getUserinfo().setName(aName);
	}

	@Override
	public void OnNewSex(int aSex) {
		mAccountInfo.getUserinfo().setSex(aSex);
	}

	@Override
	public void OnNewAvatar(Pic aAvatar) {
		mAccountInfo.getUserinfo().setHead(aAvatar);
	}

	@Override
	public void OnNewBirthDay(long aBirthday) {
		mAccountInfo.getUserinfo().setBirthday(aBirthday);
	}

	@Override
	public void OnNewSignature(String aSignature) {
		mAccountInfo.getUserinfo().setSignature(aSignature);
	}

	@Override
	public void OnNewListInfo(int aListTotal, String aListTitle, Pic aListImg) {
		mAccountInfo.setListimg(aListImg);
		mAccountInfo.setListtotal(aListTotal);
		mAccountInfo.setListtitle(aListTitle);

		// Only the profile fragment has updateListInfo, so any other fragment in the container is
		// left alone.
		BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.details);
		if (mCurrentShowFragment != null
				&& mCurrentShowFragment instanceof MyProfileFragment) {
			((MyProfileFragment) mCurrentShowFragment).updateListInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProfileInfoObservers.getInstance().removeObserver(this);
	}

	@Override
	public void OnNewShareInfo(int aShareTotal, String aShareTitle, Pic aShareImg) {
		mAccountInfo
		.setShareimg(aShareImg);
	mAccountInfo.setSharecontent(aShareTitle);
	mAccountInfo.setSharetotal(aShareTotal);

		// As with list info, only a shown profile fragment is told to refresh its share summary.
		BaseFragment mCurrentShowFragment = (BaseFragment) getSupportFragmentManager()
		.findFragmentById(R.id.details);
if (mCurrentShowFragment != null
		&& mCurrentShowFragment instanceof MyProfileFragment) {
	((MyProfileFragment) mCurrentShowFragment).updateShareInfo();
}
	}
}
