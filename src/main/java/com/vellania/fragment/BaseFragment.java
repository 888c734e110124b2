/*
 * Common base for fragments placed in a BaseActivity. It holds the host in mBaseActivity between
 * onAttach and onDetach and forwards action-bar, keyboard, progress-dialog and dialog calls to it;
 * each helper does nothing while the fragment is detached. A Handler routes messages posted
 * through the protected send helpers into the subclass's onHandleMessage. Every root view gets the
 * theme background and a touch hook, and TCAgent page start and end events are logged per fragment
 * class in onCreate and onDestroy. Subclasses supply back(), which hosts call for the back key and
 * back gesture.
 */
package com.vellania.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.RequestHandle;
import com.tendcloud.tenddata.TCAgent;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
	protected RequestHandle mCurrentRequestHandle = null;
	/**
	 * Subclasses inflate their layout in onCreateView and assign it here.
	 */
	protected View mRootView						= null;
	
	private BaseActivity mBaseActivity				= null;
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * fragment. Exceptions thrown by onHandleMessage are logged and never reach the looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				onHandleMessage(msg);
			} catch (Exception e) {
				BFLOG.e("BaseFragment", "onHandleMessage failed for what=" + msg.what + ": " + e);
			}
		}
	};
	protected InputMethodManager imm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		try {
			// getBaseActivity() is already set here because onAttach precedes onCreate; any
			// exception from the analytics call is ignored.
			TCAgent.onPageStart(getBaseActivity(), getClass().getName());
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			TCAgent.onPageEnd(getBaseActivity(), getClass().getName());
		} catch (Exception e) {
		}
	}
	
	protected void setTitle(CharSequence aTitle) {
		if (mBaseActivity != null) {
			ActionBar tActionBar = mBaseActivity.getSupportActionBar();
			if (tActionBar != null) {
				tActionBar.setTitle(aTitle);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onTouchRootView(event);
		// Returning false leaves the event unconsumed, so the view and its children still handle
		// the touch normally.
		return false;
	}
	
	protected void onTouchRootView(MotionEvent event) {
		
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every subclass's root view gets the theme background and this fragment as its touch
		// listener, which is how onTouchRootView receives events.
		view.setBackgroundColor(getResources().getColor(R.color.theme_main_bg_color));
		view.setOnTouchListener(this);
	}
	
	protected void updateKeyboardStatus(EditText editText) {
		if (mBaseActivity != null) {
			mBaseActivity.updateKeyboardStatus(editText);
		}
	}
	
	protected void showActionBar() {
		if (mBaseActivity != null) {
			ActionBar tActionBar = mBaseActivity.getSupportActionBar();
			if (tActionBar != null) {
				tActionBar.show();
			}
		}
	}
	
	protected void hideActionBar() {
		if (mBaseActivity != null) {
			ActionBar tActionBar = mBaseActivity.getSupportActionBar();
			if (tActionBar != null) {
				tActionBar.hide();
			}
		}
	}
	
	protected void setTitle(int aTitleResID) {
		if (mBaseActivity != null) {
			ActionBar tActionBar = mBaseActivity.getSupportActionBar();
			if (tActionBar != null) {
				tActionBar.setTitle(aTitleResID);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity; any other Activity type fails this cast with
		// ClassCastException.
		mBaseActivity = (BaseActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that the forwarding helpers below become no-ops once the fragment leaves its
		// host.
		mBaseActivity = null;
	}
	
	protected int getScreenWidth() {
		return PublicFunction.getScreenWidth();
	}

	protected int getScreenHeight() {
		return PublicFunction.getScreenHeight();
	}
	
	protected BaseActivity getBaseActivity() {
		return mBaseActivity;
	}
	
	public void showLoadingProgressDialog(String msg) {
		showProgressDialog(msg);
	}
	
	public void showLoadingProgressDialog(int msg) {
		// getString needs an attached fragment, so the resource id is resolved here, before the
		// call is forwarded.
		showProgressDialog(getString(msg));
	}

	public void showProgressDialog(CharSequence message) {
		if (mBaseActivity != null) {
			mBaseActivity.showProgressDialog(message);
		}
	}

	public boolean isProgressDialogShowing() {
		boolean ret = false;
		if (mBaseActivity != null) {
			ret = mBaseActivity.isProgressDialogShowing();
		}
		return ret;
	}

	public void dismissProgressDialog() {
		if (mBaseActivity != null) {
			mBaseActivity.dismissProgressDialog();
		}
	}
	
	public void showVellaniaDialog(Context context, String aTitle, String aMessage, VellaniaDialog.OnVellaniaDialogClick cl) {
		if (mBaseActivity != null) {
			mBaseActivity.showVellaniaDialog(context, aTitle, aMessage, cl);
		}
	}
	
	public void publicDialog(Activity context, String[] str, VellaniaDialog.OnVellaniaDialogClick cl){
		if (mBaseActivity != null) {
			mBaseActivity.publicDialog(context, str, cl);
		}
	}
	
	public void publicDialog(Activity context, int title, int str){
		// Resolves both resource ids to strings, then delegates to the String overload.
		publicDialog(context, getString(title), getString(str));
	}
	
	public void publicDialog(Activity context, String title, String str) {
		if (mBaseActivity != null) {
			mBaseActivity.publicDialog(context, title, str);
		}
	}
	
	public void closeKeyboard() {
		try {
			if (mBaseActivity != null) {
				mBaseActivity.closeKeyboard();
			}
		} catch (NullPointerException e) {
		}
	}
	
	public void openKeyboard(EditText v) {
		// Showing the keyboard is left to the host's updateKeyboardStatus for the given field.
		updateKeyboardStatus(v);
	}
	
	protected Message obtainMessage() {
		return mHandler.obtainMessage();
	}
	
	protected void sendEmptyMessage(int aWhat) {
		mHandler.sendEmptyMessage(aWhat);
	}
	
	protected void sendMessage(Message aMessage) {
		mHandler.sendMessage(aMessage);
	}
	
	protected void removeMessages(int aWhat) {
		mHandler.removeMessages(aWhat);
	}
	
	protected void sendEmptyMessageDelayed(int aWhat, int aDelayMillis) {
		mHandler.sendEmptyMessageDelayed(aWhat, aDelayMillis);
	}
	
	protected void sendMessageDelayed(Message aMessage, int aDelayMillis) {
		mHandler.sendMessageDelayed(aMessage, aDelayMillis);
	}
	
	/**
	 * The time is measured on the SystemClock.uptimeMillis clock and must fit in an int here.
	 */
	protected void sendEmptyMessageAtTime(int aWhat, int aUptimeMillis) {
		mHandler.sendEmptyMessageAtTime(aWhat, aUptimeMillis);
	}
	
	protected void sendMessageAtTime(Message aMessage, int aUptimeMillis) {
		mHandler.sendMessageAtTime(aMessage, aUptimeMillis);
	}
	
	protected void sendMessageAtFrontOfQueue(Message aMessage) {
		mHandler.sendMessageAtFrontOfQueue(aMessage);
	}
	
	/**
	 * Hosts call this for the back key and the back gesture; each implementation decides where to
	 * navigate.
	 */
	public abstract void back();
	protected abstract void onHandleMessage(Message aMsg);
}
