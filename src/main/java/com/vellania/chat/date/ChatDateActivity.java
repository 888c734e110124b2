/*
 * Hosts two fragments in one content frame: an index shown on creation and a list of nearby users
 * shown through showChatDateList. Each show replaces the frame's fragment with a cached instance.
 * The back key goes to the current fragment's back(), and the activity finishes only when the
 * frame is empty. showLoading and hideLoading toggle a shared loading view and do nothing once
 * onDestroy has cleared it.
 */
package com.vellania.chat.date;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.NearByUser;

import java.util.ArrayList;

public class ChatDateActivity extends BaseActivity {

	/**
	 * Created lazily on first show and then reused, so the list fragment keeps its adapter across
	 * switches.
	 */
	private ChatDateIndex mChatDateIndex = null;
	private ChatDateList mChatDateList = null;
	private View mLoadingView = null;

	@Override
	protected void onCreate(Bundle aSaveInstanceState) {
		super.onCreate(aSaveInstanceState);
		setContentView(R.layout.share_store_main);

		mLoadingView = findViewById(R.id.share_store_loading);
		showChatDateIndex();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mChatDateIndex = null;
		mChatDateList = null;
		mLoadingView = null;
	}

	public void showLoading() {
		if (mLoadingView != null && mLoadingView.getVisibility() == View.GONE) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onKeyBack() {
		// The frame holds either ChatDateIndex or ChatDateList; ChatDateList.back returns to the
		// index.
		BaseFragment tBaseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.share_store_content_frame);
		if (tBaseFragment != null) {
			tBaseFragment.back();
		} else {
			finish();
		}
	}

	@Override
	protected void onGestureBack() {
	}

	public void showChatDateIndex() {
		if (mChatDateIndex == null) {
			mChatDateIndex = new ChatDateIndex();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.share_store_content_frame, mChatDateIndex);
		// commitAllowingStateLoss lets the switch go through even after state has been saved, at
		// the cost of the change being lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	public void showChatDateList(ArrayList<NearByUser> aShowNearByUser) {
		if (mChatDateList == null) {
			mChatDateList = new ChatDateList();
		}

		// The data is set before the transaction; a reused list updates its adapter at once, and a
		// new one applies the data in onCreateView.
		mChatDateList.setData(aShowNearByUser);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.share_store_content_frame, mChatDateList);
		ft.setCustomAnimations(R.anim.front_scale, R.anim.front_scale);
		ft.commitAllowingStateLoss();
	}
}
