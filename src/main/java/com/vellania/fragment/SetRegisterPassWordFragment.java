/*
 * Registration screen where the user enters a new password twice before the account flow
 * continues. Two text watchers and a focus listener keep the clear buttons in step with the fields
 * and call checkInput, which enables the submit view only while the first entry is 6 to 32
 * characters and both entries have equal length. Clicking submit runs the full checks and then
 * asks whether to request a verification code through ApiUser or skip straight to the
 * user-information screen. Country code, phone and password are held in fields filled by setData
 * and kept across recreation through the saved-state bundle. One shared instance lives in a static
 * field until back() clears it.
 */
package com.vellania.fragment;

import android.app.Dialog;
import android.os.Bundle;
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
import com.vellania.api.listener.OnForgetpwdListener;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

public class SetRegisterPassWordFragment extends BaseFragment implements View.OnFocusChangeListener {
	private final String TAG = "SetRegisterPassWordFragment";
	private TextView setpwd = null;
	private EditText pwd = null;
	private EditText qdpwd = null;
	private ImageButton mClearSearchBtn;
	private ImageButton mClearPWDBtn;
	private String mCountryCode;// 国家代码
	private String mPhonenumber;// 手机号码
	private String mPassword;// 密码

	/**
	 * Shared fragment returned by getInstance; it survives navigation, with whatever setData
	 * stored, until back() sets it to null.
	 */
	static private SetRegisterPassWordFragment instance = null;

	/**
	 * @return 返回 SetRegisterPassWordFragment 实例.
	 */
	public static SetRegisterPassWordFragment getInstance() {
		// Created lazily on first call; later calls return the same object.
		if (instance == null) {
			instance = new SetRegisterPassWordFragment();
		}
		return instance;
	}

	public static void setInstaceNull() {
		instance = null;
	}

	/**
	 * Call before the view is built: onViewCreated copies a non-null aPassword into both fields.
	 */
	public void setData(String aCcode, String aPhonenumber, String aPassword) {
		mCountryCode = aCcode;
		mPhonenumber = aPhonenumber;
		mPassword = aPassword;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatiticsUtils.tongji(TAG, StatiticsUtils.REGISTER_INPUTPASSWORD);
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);

		aOutState.putString("phone", mPhonenumber);
		aOutState.putString("code", mCountryCode);
		// The saved password comes from the confirm field, trimmed, so after restore that entry
		// fills both fields.
		mPassword = qdpwd.getText().toString().trim();
		aOutState.putString("password", mPassword);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restored bundle values replace anything given to setData; a missing key gives null.
		if (savedInstanceState != null) {
			mPassword = savedInstanceState.getString("password");
			mCountryCode = savedInstanceState.getString("code");
			mPhonenumber = savedInstanceState.getString("phone");
		}

		// With no password, both fields stay empty and submit stays disabled.
		if (null != mPassword) {
			pwd.setText(mPassword);
			qdpwd.setText(mPassword);
		}

		updateKeyboardStatus(pwd);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.register_setpassword, container, false);

		setTitle(R.string.account_reg_set_psw);

		setpwd = (TextView) mRootView.findViewById(R.id.setpwd);
		pwd = (EditText) mRootView.findViewById(R.id.pwd);
		qdpwd = (EditText) mRootView.findViewById(R.id.qdpwd);

		mClearSearchBtn = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
		mClearPWDBtn = (ImageButton) mRootView.findViewById(R.id.pwd_clear_text);
		setpwd.setOnClickListener(mOnClickListener);
		mClearSearchBtn.setOnClickListener(mOnClickListener);
		mClearPWDBtn.setOnClickListener(mOnClickListener);
		pwd.addTextChangedListener(new onpwdchange());
		qdpwd.addTextChangedListener(new onqdpwdchange());
		pwd.setOnFocusChangeListener(this);
		qdpwd.setOnFocusChangeListener(this);
		// Starts disabled; the watchers added above re-run checkInput when onViewCreated calls
		// setText, so a restored valid pair enables it again.
		setpwd.setEnabled(false);
		pwd.requestFocus();

		return mRootView;
	}

	private void gotoInputVerifyCodeView() {
		Bundle localBundle = new Bundle();
		localBundle.putString("phone", mPhonenumber);
		localBundle.putString("code", mCountryCode);
		localBundle.putString("pwd", mPassword);

		((AccountManagerActivity) getActivity()).showRegisterInputyzmFragment(mCountryCode, mPhonenumber, mPassword, false);
	}

	/**
	 * The progress text replaces every "x" in the template with the phone number; the request
	 * handle is kept in mCurrentRequestHandle.
	 */
	private void findpwd(final String aCountryCode, final String aPhonenumber) {
		showLoadingProgressDialog(getString(R.string.account_nowsend_yzm).replace("x", aPhonenumber));

		mCurrentRequestHandle = ApiUser.getInstance().sendVerifyCode(getActivity(), aCountryCode, aPhonenumber, 1,
				new OnForgetpwdListener() {

					@Override
					public void onSuccess() {
						BFLOG.e("forgetpwd", "onSuccess");

						gotoInputVerifyCodeView();
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						// Code "20014" still leads to the code screen, like success; any other
						// code shows its mapped error and stays here. The dialog is dismissed in
						// both cases.
						if (!aResponseCode.equals("20014")) {
							com.vellania.util.T.showLong(getActivity(), ErrorCode.getErrorStr(getActivity(), aResponseCode));
						} else // 该错误码也转到验证码界面
						{
							gotoInputVerifyCodeView();
						}
						BFLOG.e("forgetpwd", "onFailure:" + aResponseCode);
						dismissProgressDialog();
					}

				});
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in this order: both filled, first at least 6 characters, entries equal,
			// PublicFunction.isPasswordValidity. For example, "abc12" twice gives the too-short
			// prompt, and "abcdef1" with "abcdef2" gives the mismatch prompt.
			if (v.getId() == R.id.setpwd) {
				closeKeyboard();// 先隐藏输入法
				String pwdstr = pwd.getText().toString().trim();
				// mPassword is taken from the confirm field before any check, so it holds the
				// latest entry even when a prompt is shown.
				mPassword = qdpwd.getText().toString().trim();
				if (pwdstr.length() != 0 && mPassword.length() != 0) {
					if (pwdstr.length() < 6) {// 输入的密码太短
						publicDialog(getActivity(), R.string.prompt, R.string.account_setpwdNote);
					} else if (!pwdstr.equals(mPassword)) {// 两次输入不一样，提示修改
						publicDialog(getActivity(), R.string.prompt, R.string.account_reg_double_psw_no_match);
					} else {
						if (!PublicFunction.isPasswordValidity(mPassword)) {// 新密码不合法，提示重新输入
							publicDialog(getActivity(), R.string.prompt, R.string.account_newpwdNote);
						} else {
							// 是否进入验证码界面
							publicDialog(getActivity(), new String[] { getString(R.string.prompt),
									getString(R.string.account_xunwen) + mPhonenumber, getString(R.string.skip_verify),
									getString(R.string.confirm) }, new VellaniaDialog.OnVellaniaDialogClick() {

								// The right button requests a code first; the left one skips
								// verification and passes an empty fourth argument to
								// showSetUserInformationFragment.
								@Override
								public void OnRightClick(Dialog aDialog) {
									aDialog.dismiss();
									// 进入验证码界面
									findpwd(mCountryCode, mPhonenumber);
								}

								@Override
								public void OnLeftClick(Dialog aDialog) {
									aDialog.dismiss();
									// 跳过验证码界面，直接完善个人信息界面
									Bundle localBundle = new Bundle();
									localBundle.putString("phone", mPhonenumber);
									localBundle.putString("code", mCountryCode);
									localBundle.putString("pwd", mPassword);
									((AccountManagerActivity) getActivity()).showSetUserInformationFragment(mCountryCode, mPhonenumber, mPassword, "",
											false);
								}

								@Override
								public void OnBackKeyClick(Dialog aDialog) {
									aDialog.dismiss();
								}
							});
						}
					}
				} else {
					// Reached when either field is empty after trimming.
					publicDialog(getActivity(), R.string.prompt, R.string.account_setpwd_pwd);
				}
			} else if (v.getId() == R.id.ib_clear_text) {
				// Setting empty text fires the watcher, which hides this button and disables
				// submit.
				pwd.setText("");
			} else if (v.getId() == R.id.pwd_clear_text) {
				qdpwd.setText("");
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean ret = false;

		switch (aItem.getItemId()) {
		// The home arrow goes through back(), so the up arrow also resets the shared instance.
		case android.R.id.home:
			back();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(aItem);
			break;
		}

		return ret;
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	private void checkInput() {
		String pwdstr = pwd.getText().toString().trim();
		String qdpwdstr = qdpwd.getText().toString().trim();
		// Only lengths are compared here: "abcdef" with "abcdeg" (6 and 6) enables submit, and the
		// click handler catches the mismatch. "abcde" (5) or any 33-character first entry keeps
		// submit disabled.
		if (pwdstr.length() < 6 || pwdstr.length() > 32 || ((pwdstr.length() != qdpwdstr.length()))) {
			setpwd.setEnabled(false);
		} else {
			setpwd.setEnabled(true);
		}
	}

	class onpwdchange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable aS) {

		}

		@Override
		public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {

		}

		@Override
		public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {
			// The clear button follows the text whatever the focus; onFocusChange hides it again
			// when the field loses focus.
			if (aS.length() < 1) {
				mClearSearchBtn.setVisibility(View.GONE);
			} else {
				mClearSearchBtn.setVisibility(View.VISIBLE);
			}
			checkInput();
		}
	}

	class onqdpwdchange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable aS) {

		}

		@Override
		public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {

		}

		@Override
		public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {
			if (aS.length() < 1) {
				mClearPWDBtn.setVisibility(View.GONE);
			} else {
				mClearPWDBtn.setVisibility(View.VISIBLE);
			}
			checkInput();
		}
	}

	@Override
	public void onFocusChange(View aV, boolean aHasFocus) {
		if (aV.getId() == R.id.pwd) {
			// The clear button shows only while its field is focused and non-empty.
			if (aHasFocus && pwd.getText().length() > 0) {
				mClearSearchBtn.setVisibility(View.VISIBLE);
			} else {
				mClearSearchBtn.setVisibility(View.GONE);
			}
		} else if (aV.getId() == R.id.qdpwd) {
			if (aHasFocus && qdpwd.getText().length() > 0) {
				mClearPWDBtn.setVisibility(View.VISIBLE);
			} else {
				mClearPWDBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * If the host is not an AccountManagerActivity, no navigation happens, but the instance is
	 * still cleared.
	 */
	@Override
	public void back() {
		closeKeyboard();
		if (getActivity() instanceof AccountManagerActivity) {
			((AccountManagerActivity) getActivity()).showRegisterFragment(mCountryCode, mPhonenumber);
		}
		// Dropping the static reference makes the next getInstance build a fresh fragment with
		// empty fields.
		setInstaceNull();
	}
}
