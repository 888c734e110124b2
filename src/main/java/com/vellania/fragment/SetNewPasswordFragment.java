/*
 * Lets the user choose a new password after the verification step. Both fields must be non-empty
 * and equal after trimming; ApiUser.resetPwd is then called with the country code, phone number
 * and secret key set through setData. On success, AccountManagerActivity switches to the login
 * fragment. Those three values are kept in the instance Bundle and restored in onViewCreated
 * before the number is displayed. The text watchers mirror each field into pwd1 and pwd2 and
 * toggle the matching clear button, while onClick rereads both fields before validating.
 */
package com.vellania.fragment;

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
import com.vellania.api.listener.OnResetPwdListener;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

/**
 * 设置新密码
 * 
 * 
 */
public class SetNewPasswordFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView setpwd = null;
	private ImageButton mClearSearchBtn;
	private ImageButton mClearPWDBtn;
	private EditText pwd = null;
	private EditText qdpwd = null;
	/**
	 * Trimmed copies of the two fields; onClick overwrites both before comparing, so the watcher
	 * values never decide the outcome on their own.
	 */
	private String pwd1 = "";
	private String pwd2 = "";
	private String phonestr;
	private String codestr;
	private TextView phonetext;
	/**
	 * Key delivered by the previous code-check step; resetPwd sends it together with the number.
	 */
	private String mSecretKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.find_pass_setnewpassword,
				container, false);
		getActivity().setTitle(getString(R.string.setnewpwd));
		initview();
		initdata();
		initMonitor();
		return mRootView;
	}

	private void initdata() {

	}

	private void initview() {
		setpwd = (TextView) mRootView.findViewById(R.id.setpwd);// 确认密码修改
		pwd = (EditText) mRootView.findViewById(R.id.pwd);// 密码
		qdpwd = (EditText) mRootView.findViewById(R.id.qdpwd);// 密码确认
		qdpwd.setText("");
		pwd.setText("");
		phonetext = (TextView) mRootView.findViewById(R.id.phonetext);// 显示手机号码
		mClearSearchBtn = (ImageButton) mRootView
				.findViewById(R.id.ib_clear_text);
		mClearPWDBtn = (ImageButton) mRootView.findViewById(R.id.pwd_clear_text);
	}

	private void initMonitor() {
		setpwd.setOnClickListener(this);
		mClearSearchBtn.setOnClickListener(this);
		mClearPWDBtn.setOnClickListener(this);
		pwd.addTextChangedListener(new onpwdchange());
		qdpwd.addTextChangedListener(new onqdpwdchange());
	}

	public void setData(String aCcode, String aPhonenumber, String aSecretKey) {
		phonestr = aPhonenumber;
		codestr = aCcode;
		mSecretKey = aSecretKey;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ccode", codestr);
		outState.putString("phonenumber", phonestr);
		outState.putString("secretkey", mSecretKey);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores the keys written in onSaveInstanceState; without this, a recreated fragment
		// would display and submit null values.
		if (savedInstanceState != null) {
			codestr = savedInstanceState.getString("ccode");
			phonestr = savedInstanceState.getString("phonenumber");
			mSecretKey = savedInstanceState.getString("secretkey");
		}
		// Country code and number are joined with no separator, so 86 and 12345678 display as
		// 8612345678.
		phonetext.setText(codestr + phonestr);
		updateKeyboardStatus(pwd);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setpwd) {
			pwd1 = pwd.getText().toString().trim();
			pwd2 = qdpwd.getText().toString().trim();
			// Checks run in order: empty first field, empty second field, then mismatch, each with
			// its own short toast; only when all pass is the keyboard closed and the request sent.
			if (pwd1.length() == 0) {
				T.showShort(getActivity(), getString(R.string.pwd_null));
			} else if (pwd2.length() == 0) {
				T.showShort(getActivity(), getString(R.string.pwd_again));
			} else if (!pwd1.equals(pwd2)) {
				T.showShort(getActivity(), getString(R.string.account_reg_double_psw_no_match));
			} else {
				closeKeyboard();
				setNewpwd(pwd2);
			}
		} else if (v.getId() == R.id.ib_clear_text) {
			// ib_clear_text clears the first field, and pwd_clear_text clears the confirmation
			// field.
			pwd.setText("");
		} else if (v.getId() == R.id.pwd_clear_text) {
			qdpwd.setText("");
		}
	}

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

	/**
	 * 修改新密码
	 */
	private void setNewpwd(String newpwd) {
		showLoadingProgressDialog(getString(R.string.now_setnewpwd));
		mCurrentRequestHandle = ApiUser.getInstance().resetPwd(getActivity(),
				codestr, phonestr, mSecretKey, newpwd, new OnResetPwdListener() {

					@Override
					public void onSuccess() {
						// On success the activity shows the login fragment for the same number,
						// then the success toast appears.
						BFLOG.e("resetPwd", "onSuccess");
						dismissProgressDialog();
						((AccountManagerActivity) getActivity())
								.showLoginFragment(codestr, phonestr);
						T.showLong(R.string.account_modify_password_success);
					}

					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("resetPwd", "onFailure:" + aResponseCode);
						dismissProgressDialog();

						T.showLong(ErrorCode.getErrorStr(getActivity(),
								aResponseCode));
					}

				});
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	};

	@Override
	public void back() {
		closeKeyboard();
		// Returns to the code-entry step only when hosted by AccountManagerActivity; otherwise
		// back only closes the keyboard.
		if (getActivity() instanceof AccountManagerActivity) {

			((AccountManagerActivity) getActivity()).showInputYzmFragment(
					codestr, phonestr);
		}

	}

	class onpwdchange implements TextWatcher {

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
			pwd1 = arg0.toString().trim();

			// The clear button shows only while the first field has text; onqdpwdchange does the
			// same for the confirmation field.
			if (arg0.length() < 1) {
				mClearSearchBtn.setVisibility(View.GONE);
			} else {
				mClearSearchBtn.setVisibility(View.VISIBLE);
			}
		}

	}

	class onqdpwdchange implements TextWatcher {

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
			pwd2 = arg0.toString().trim();

			if (arg0.length() < 1) {
				mClearPWDBtn.setVisibility(View.GONE);
			} else {
				mClearPWDBtn.setVisibility(View.VISIBLE);
			}
		}

	}

}
