package com.vellania.messagecenter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.util.StatiticsUtils;

public class MessageCenterActivity extends BaseActivity {

	private static final String TAG = "MessageCenterActivity";

	private MessageCenterFragment mMessageCenterFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_MESSAGE);

		setContentView(R.layout.message_center_layout);
		showFragment();
	}

	public void showFragment() {
		if (mMessageCenterFragment == null) {
			mMessageCenterFragment = new MessageCenterFragment();
		}

		FragmentManager tFManager = getSupportFragmentManager();
		FragmentTransaction ft = tFManager.beginTransaction();
		ft.replace(R.id.message_center_content_frame, mMessageCenterFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onKeyBack() {
		BaseFragment details = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.message_center_content_frame);

		if (details != null) {
			details.back();
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	protected void onGestureBack() {

	}

	@Override
	protected void onDestroy() {
		BaseFragment details = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.message_center_content_frame);

		if (details != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.remove(details);
			ft.commitAllowingStateLoss();
		}
		super.onDestroy();
	}
}
