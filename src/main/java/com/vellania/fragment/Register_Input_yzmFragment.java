/*
 * Drives the verification-code step of phone registration: it shows which number a code was sent
 * to, runs a 60-second resend countdown, and checks a six-digit code with ApiUser.checkVerifyCode.
 * On success it hands the returned secret key to AccountManagerActivity, which opens the
 * user-information step. setData must be called before the view is shown, because onViewCreated
 * formats the phone text and picks the countdown start from those fields. The same fields are
 * saved to the instance Bundle and restored from it. The shared counter recLen is both the
 * countdown value and the resend gate: 60 means idle, and any lower value means a countdown is
 * running.
 */
package com.vellania.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCheckForgetPwdCodeListener;
import com.vellania.api.listener.OnForgetpwdListener;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class Register_Input_yzmFragment extends BaseFragment implements
		View.OnClickListener, View.OnFocusChangeListener {
	private final String TAG = "Register_Input_yzmFragment";
	/**
	 * Single shared instance handed out by getInstance; back clears it through setInstaceNull so
	 * that a later getInstance builds a fresh fragment.
	 */
	private static Register_Input_yzmFragment instance;
	private String mCountryCode, mPhonenumber;
	private String mPassword;

	private Button next;
	private EditText yzm;
	private ImageButton cleanedit;
	private TextView num;
	private TextView resend;
	private TextView tiaoguo;
	private int recLen = 60;

	/**
	 * When true, onViewCreated starts recLen at 0, so the countdown ends on its first tick instead
	 * of running a full minute.
	 */
	private boolean mIsBack = false;

	public static Register_Input_yzmFragment getInstance() {
		if (instance == null) {
			instance = new Register_Input_yzmFragment();
		}
		return instance;
	}

	public static void setInstaceNull() {
		instance = null;
	}

	public Register_Input_yzmFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.REGISTER_WAITING_VERIFY);
	}

	public void setData(String aCountryCode, String aPhonenumber,
			String aPassword, boolean isBack) {
		mPhonenumber = aPhonenumber;
		mCountryCode = aCountryCode;
		mPassword = aPassword;
		mIsBack = isBack;

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores the values setData supplied, using the keys onSaveInstanceState writes, so a
		// recreated fragment does not show or send a null number.
		if (savedInstanceState != null) {
			mPhonenumber = savedInstanceState.getString("phone");
			mCountryCode = savedInstanceState.getString("code");
			mPassword = savedInstanceState.getString("password");
			mIsBack = savedInstanceState.getBoolean("back");
		}
		setTitle(R.string.verify_phonenumber);
		// The runnable posted in onCreateView first fires one second after this assignment, so
		// this value decides whether that tick counts down or ends the countdown at once.
		recLen = mIsBack ? 0 : 60;
		if (recLen == 0) {
			tiaoguo.setVisibility(View.VISIBLE);
		}
		String phone = PublicFunction.formatPhonenumber(mCountryCode, mPhonenumber);
		num.setText(getString(R.string.account_sms_sended).replace("X", phone));
		updateKeyboardStatus(yzm);
		
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("phone", mPhonenumber);
		outState.putString("code", mCountryCode);
		outState.putBoolean("back", mIsBack);
		outState.putString("password", mPassword);
	}
	
	Handler handler = new Handler();
	/**
	 * Each run either decrements recLen, shows it in grey beside the resend label and reposts
	 * itself after one second, or, once recLen is 0, restores the black label, shows tiaoguo and
	 * resets recLen to 60 without reposting. Starting from 60, the label reads (59) after one
	 * second and (0) after sixty, and the run at sixty-one seconds ends the countdown.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (recLen == 0) {
					resend.setText(R.string.account_resend_sms);
					resend.setTextColor(getResources().getColor(R.color.base_black));
					tiaoguo.setVisibility(View.VISIBLE);
					recLen = 60;
				} else {
					recLen--;
					resend.setText(getString(R.string.account_resend_sms)
							+ "(" + recLen + ")");
					resend.setTextColor(getResources().getColor(R.color.huise));
					
					handler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				// If updating the views throws, recLen goes back to 60 so resend stays usable, and
				// the runnable is not reposted.
				recLen = 60;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.inputyzm, container, false);
		initview();
		initMonitor();
		// Starts the first countdown when the view is built; onDestroyView removes the callback so
		// it cannot tick against a destroyed view.
		handler.postDelayed(runnable, 1000);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	private void initview() {
		next = (Button) mRootView.findViewById(R.id.next);
		yzm = (EditText) mRootView.findViewById(R.id.message);
		cleanedit = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
		num = (TextView) mRootView.findViewById(R.id.num);

		resend = (TextView) mRootView.findViewById(R.id.resend);
		tiaoguo = (TextView) mRootView.findViewById(R.id.tiaoguo);

		tiaoguo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
	}

	private void initMonitor() {
		yzm.addTextChangedListener(new onphonechange());
		next.setOnClickListener(this);
		cleanedit.setOnClickListener(this);
		resend.setOnClickListener(this);
		tiaoguo.setOnClickListener(this);
		yzm.setOnFocusChangeListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			closeKeyboard();
			String yanzhengma = yzm.getText().toString().trim();
			// Only a trimmed code of exactly six characters is sent; any other length shows a
			// prompt dialog instead.
			if (yanzhengma.length() == 6) {
				checkcode(yanzhengma);
			} else {
				publicDialog(getActivity(), R.string.prompt, R.string.account_inputyzmstr_error);
			}
		} else if (v.getId() == R.id.resend) {
			// Resending works only while no countdown runs; removing any pending callback before
			// reposting keeps a single countdown chain alive.
			if (recLen == 60) {
				findpwd(mCountryCode, mPhonenumber);
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			}
		} else if (v.getId() == R.id.ib_clear_text) {
			yzm.setText("");
		} else if (v.getId() == R.id.tiaoguo) {
			((AccountManagerActivity) getBaseActivity())
					.showSetUserInformationFragment(mCountryCode, mPhonenumber,
							mPassword, "", true);
		}
	}

	/**
	 * 验证验证码
	 * 
	 * @param yanzhengma
	 */
	private void checkcode(String yanzhengma) {
		showLoadingProgressDialog(getString(R.string.account_check_yzmstr));
		// The success callback's secret key is passed on to the next fragment with false as the
		// last argument, whereas the tiaoguo click passes an empty key with true.
		mCurrentRequestHandle = ApiUser.getInstance().checkVerifyCode(
				getActivity(), mCountryCode, mPhonenumber, yanzhengma,
				1, new OnCheckForgetPwdCodeListener() {

					@Override
					public void onSuccess(String aSecretKey) {
						BFLOG.e("checkForgetPwdCode", "onSuccess");
						dismissProgressDialog();
						((AccountManagerActivity) getBaseActivity())
								.showSetUserInformationFragment(mCountryCode,
										mPhonenumber, mPassword, aSecretKey,
										false);
					}

					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("checkForgetPwdCode", "onFailure:"
								+ aResponseCode);
						dismissProgressDialog();
						T.showLong(
								getActivity(),
								ErrorCode.getErrorStr(getActivity(),
										aResponseCode));
					}

				});
	}

	/**
	 * 重新发送验证码
	 * 
	 * @param aCountryCode
	 * @param aPhonenumber
	 */
	private void findpwd(String aCountryCode, String aPhonenumber) {
		// The progress message substitutes the raw number for a lowercase x, while the header text
		// substitutes the formatted number for a capital X.
		showLoadingProgressDialog(getString(R.string.account_nowsend_yzm)
				.replace("x", aPhonenumber));

		mCurrentRequestHandle = ApiUser.getInstance().sendVerifyCode(
				getActivity(), aCountryCode, aPhonenumber, 1, new OnForgetpwdListener() {

					@Override
					public void onSuccess() {
						BFLOG.e("forgetpwd", "onSuccess");
						dismissProgressDialog();

					}

					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("forgetpwd", "onFailure:" + aResponseCode);
						dismissProgressDialog();
						// For response code 20014 no error toast is shown; tiaoguo is made visible
						// instead.
						if (aResponseCode.equals("20014")) {
							tiaoguo.setVisibility(View.VISIBLE);
						} else {
							T.showLong(
									getActivity(),
									ErrorCode.getErrorStr(getActivity(),
											aResponseCode));
						}
						BFLOG.e("forgetpwd", "onFailure:" + aResponseCode);
						dismissProgressDialog();
					}

				});
	}

	class onphonechange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// The next button switches to the theme background only at exactly six characters, the
			// same length onClick requires.
			if (arg0.length() < 1) {
				cleanedit.setVisibility(View.GONE);
			} else {
				cleanedit.setVisibility(View.VISIBLE);
			}

			if (arg0.length() == 6) {
				next.setBackgroundResource(R.drawable.btn_theme_corner_bg);
			} else {
				next.setBackgroundResource(R.drawable.general_button_gray);
			}
		}
	}

	@Override
	public void back() {
		// Empties the code field before returning to the password step, then drops the shared
		// instance.
		yzm.setText(null);
		((AccountManagerActivity) getBaseActivity())
				.showSetRegisterPassWordFragment(mCountryCode, mPhonenumber, null);
		setInstaceNull();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The clear button is shown only when the field gains focus with text in it; losing focus
		// always hides it.
		if (hasFocus && yzm.getText().length() > 0) {
			cleanedit.setVisibility(View.VISIBLE);
		} else {
			cleanedit.setVisibility(View.GONE);
		}
	}
}
