/*
 * Drives the screen where the user enters a six-character SMS verification code sent to a phone
 * number passed in the fragment arguments. onResume reads "phone" and "code" from the arguments,
 * and checkcode and findpwd send them to ApiUser. The resend button runs a 60-second countdown
 * held in recLen and driven by handler and runnable, and a new code can only be requested while no
 * countdown is running. A successful check marks the current user as verified, notifies
 * AccountStatusObserver and returns the host FunctionpageActivity to details page 1, the same page
 * back() shows.
 */
package com.vellania.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCheckForgetPwdCodeListener;
import com.vellania.api.listener.OnForgetpwdListener;
import com.vellania.foodcardcase.AccountStatusObserver;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class Verify_AgainFargment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

	private TextView next, resend, num;
	private EditText yzm;
	private ImageButton cleanedit;
	private String phone, code;
	/**
	 * Holds the text read from yzm when next is tapped; checkcode sends this value, not the live
	 * field contents.
	 */
	private String yanzhengma;
	/**
	 * Cast from getActivity() in onCreateView, so a host that is not a FunctionpageActivity makes
	 * the cast throw ClassCastException.
	 */
	private FunctionpageActivity main;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.verify_again);
		
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.inputyzm, container, false);
		main = (FunctionpageActivity) getActivity();
		initview();
		initdata();
		initMonitor();
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateKeyboardStatus(yzm);
		// This title replaces the one set in onCreate.
		setTitle(R.string.input_yzm);
	}

	private void initdata() {		
	}

	private void initview() {
		next = (TextView) mRootView.findViewById(R.id.next);
		yzm = (EditText) mRootView.findViewById(R.id.message);
		cleanedit = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
		num = (TextView) mRootView.findViewById(R.id.num);
		resend = (TextView) mRootView.findViewById(R.id.resend);
	}

	private void initMonitor() {
		yzm.addTextChangedListener(new onphonechange());
		next.setOnClickListener(this);
		cleanedit.setOnClickListener(this);
		resend.setOnClickListener(this);
		yzm.setOnFocusChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without arguments, phone and code keep their previous values and the sent-to text is
		// left as laid out.
		if (getArguments() != null) {
			phone = getArguments().getString("phone");
			code = getArguments().getString("code");

			String showphone = PublicFunction.formatPhonenumber(code, phone);
			// The formatted number replaces each capital X in the account_sms_sended string.
			num.setText(getString(R.string.account_sms_sended).replace("X", showphone));
		}
		PublicFunction.setFragmentFlag(8);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnFlag;
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			returnFlag = true;
			break;
		default:
			returnFlag = super.onOptionsItemSelected(item);
			break;
		}
		return returnFlag;
	}

	/**
	 * A value of 60 means no countdown is running, and 0 to 59 mean one is in progress.
	 */
	private int recLen = 60;
	Handler handler = new Handler();
	// Counts down the resend button once per second, then resets it
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace from a resend tap: the first run goes from 60 to 59 at once. Ticks one second
			// apart reach 0 after 59 seconds, and the next tick restores the plain label and sets
			// recLen back to 60 without posting again, so resend stays blocked for about 60
			// seconds.
			if (recLen == 0) {
				resend.setText(getString(R.string.account_resend_sms));
				recLen = 60;
			} else {
				recLen--;
				resend.setText(getString(R.string.account_resend_sms) + "(" + recLen + ")");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			// Concatenating with an empty string turns the Editable into a String.
			yanzhengma = yzm.getText() + "";
			// Any length other than six, including empty, shows an error dialog instead of calling
			// the server.
			if ((yanzhengma.equals("")) || (yanzhengma.length() != 6)) {
				publicDialog(getActivity(), getActivity().getResources().getString(R.string.prompt), getActivity().getResources()
						.getString(R.string.account_inputyzmstr_error));
			} else {
				checkcode();
			}
		} else if (v.getId() == R.id.resend) {
			// Taps during a countdown are ignored; run() is called directly so the label shows 59
			// at once instead of after a second.
			if (recLen == 60) {
				findpwd();
				runnable.run();
			}
		} else if (v.getId() == R.id.ib_clear_text) {
			yzm.setText("");
		}
	}

	private void checkcode() {
		closeKeyboard();
		showLoadingProgressDialog(getString(R.string.account_check_yzmstr));

		// The request handle replaces any earlier one in mCurrentRequestHandle; the 2 is the same
		// value findpwd passes to sendVerifyCode.
		mCurrentRequestHandle = ApiUser.getInstance().checkVerifyCode(getActivity(), code, phone, yanzhengma, 2,
				new OnCheckForgetPwdCodeListener() {

					@Override
					public void onSuccess(String pResult) {
						dismissProgressDialog();

						// The verified flag is set to 1 for the signed-in user id before observers
						// are notified, so they see the updated state.
						PublicFunction.setIfverify(PublicFunction.getUserId(), 1);
						AccountStatusObserver.getInstance().onVerifySuccess();

						main.showDetails(1);
					}

					@Override
					public void onFailure(String pErrorCode) {
						dismissProgressDialog();
						publicDialog(getActivity(), getString(R.string.prompt), ErrorCode.getErrorStr(getActivity(), pErrorCode));
					}
				});
	}

	private void findpwd() {
		// Here the placeholder is a lowercase x, unlike the capital X in onResume, and it is
		// replaced by the raw phone number.
		showLoadingProgressDialog(getString(R.string.account_nowsend_yzm).replace("x", phone));
		mCurrentRequestHandle = ApiUser.getInstance().sendVerifyCode(getActivity(), code, phone, 2, new OnForgetpwdListener() {
			@Override
			public void onSuccess() {
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String pResponseCode) {
				BFLOG.e("forgetpwd", "onFailure:" + pResponseCode);
				dismissProgressDialog();
				// Response code 20007 gets its own fixed message; every other code is mapped to
				// text through ErrorCode.
				if (pResponseCode.equals("20007")) {
					T.showLong(R.string.return_20007_tips);
				} else {
					T.showLong(getActivity(), ErrorCode.getErrorStr(getActivity(), pResponseCode));
				}
			}
		});
	}

	/**
	 * Keeps the clear button and the next background in step with the typed text on every change.
	 */
	class onphonechange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() < 1) {
				cleanedit.setVisibility(View.GONE);
			} else {
				cleanedit.setVisibility(View.VISIBLE);
			}

			// The theme background appears only at exactly six characters, the same length onClick
			// accepts.
			if (s.length() == 6) {
				next.setBackgroundResource(R.drawable.btn_theme_corner_bg);
			} else {
				next.setBackgroundResource(R.drawable.general_button_gray);
			}
		}

	}

	@Override
	public void back() {
		closeKeyboard();
		main.showDetails(1);
	}

	@Override
	public void onDestroyView() {
		// Removing pending ticks stops runnable from updating resend after the view is gone, and
		// resetting recLen lets a recreated view start with resend available.
		handler.removeCallbacks(runnable);
		recLen = 60;
		super.onDestroyView();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus hides the clear button even when text remains; the text watcher shows it
		// again on the next edit, whatever the focus.
		if (hasFocus && yzm.getText().length() > 0) {
			cleanedit.setVisibility(View.VISIBLE);
		} else {
			cleanedit.setVisibility(View.GONE);
		}
	}

}
