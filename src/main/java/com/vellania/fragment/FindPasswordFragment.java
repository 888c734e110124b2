/*
 * Collects a country code and phone number for password recovery and asks the server to send a
 * verification code to that number. Code and number arrive through setData before the view exists,
 * and saved state overrides them when present. They drive the country name and the required digit
 * count, which come from CountyCodeManager or from the country picker's result. The Next button
 * strips formatting, checks the digit count and calls findpwd. Its callback hands off to the
 * code-entry screen, offers registration through a dialog for response code 20007, or shows an
 * error prompt.
 */
package com.vellania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnForgetpwdListener;
import com.vellania.country.CountyCodeManager;
import com.vellania.country.SelectCountryCode;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

public class FindPasswordFragment extends BaseFragment implements
		View.OnClickListener {
	private final String TAG = "FindPasswordFragment";
	private TextView mCountryCodeView, mCountryNameView;// 区号、区域
	private EditText mPhonenumberView;// 手机号
	private String mCountryCode = "", mCountryName = "", mPhonenumber = "";
	private RelativeLayout rel;
	private String[] selected;
	/**
	 * Exact number of digits a valid number must have; 11 until a country lookup or the picker
	 * result replaces it.
	 */
	private int maxlength = 11;
	/**
	 * Last typed number with spaces and dashes removed, written by the text watcher and by
	 * onClick, and read by the 20007 dialog to prefill registration.
	 */
	private String phonestr = "";
	private ImageButton mClearPhoneBtn;
	private static FindPasswordFragment instance;

	/**
	 * Returns one shared fragment, creating it on first use; the same object is reused until
	 * setInstaceNull clears the static field, so values given to setData stay on it.
	 */
	public static FindPasswordFragment getInstance() {
		if (instance == null) {
			instance = new FindPasswordFragment();
		}
		return instance;
	}

	public static void setInstaceNull() {
		instance = null;
	}

	/**
	 * Must run before the view is created, because onViewCreated reads these fields; a null code
	 * falls back to "+86", while a null number is kept and later shown as empty text.
	 */
	public void setData(String aCcode, String aPhonenumber) {
		mCountryCode = (aCcode == null ? "+86" : aCcode);
		mPhonenumber = aPhonenumber;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		StatiticsUtils.tongji(TAG, StatiticsUtils.STORE_FORGOT_PASSWORD);
		mRootView = inflater.inflate(R.layout.findpassword, container, false);
		getBaseActivity().setTitle(R.string.account_findpwdstr);
		initview();
		initMonitor();
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Saved state wins over setData so a recreated fragment shows what was on screen; the
		// saved code is the displayed text, already prefixed with "+".
		if (savedInstanceState != null) {
			mCountryCode = savedInstanceState.getString("countrycode");
			mCountryName = savedInstanceState.getString("countryname");
			mPhonenumber = savedInstanceState.getString("phone");
		}

		if (mCountryCode != null) {
			// The name lookup uses the code as given, before the "+" prefix is added below, while
			// getMaxLength receives the prefixed form.
			mCountryName = CountyCodeManager.getInstance(getBaseActivity())
					.getCountryName(mCountryCode);
			mCountryNameView.setText(mCountryName);

			if (!mCountryCode.startsWith("+")) {
				mCountryCode = "+" + mCountryCode;
			}
			mCountryCodeView.setText(mCountryCode);

			maxlength = CountyCodeManager.getInstance(getBaseActivity())
					.getMaxLength(mCountryCode);
		}

		mPhonenumberView.setText(mPhonenumber);
		updateKeyboardStatus(mPhonenumberView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the displayed views rather than the fields, so a country chosen in the picker,
		// which only updates the views, survives recreation.
		outState.putString("countrycode", mCountryCodeView.getText().toString());
		outState.putString("countryname", mCountryNameView.getText().toString());
		outState.putString("phone", mPhonenumberView.getText().toString());
	}

	private void initview() {
		mCountryCodeView = (TextView) mRootView.findViewById(R.id.country_code);
		mCountryNameView = (TextView) mRootView.findViewById(R.id.country_name);
		mClearPhoneBtn = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
		mPhonenumberView = (EditText) mRootView.findViewById(R.id.phonenumber);
		rel = (RelativeLayout) mRootView.findViewById(R.id.rclick);
	}

	private void initMonitor() {
		mClearPhoneBtn.setOnClickListener(this);
		mRootView.findViewById(R.id.nextbtn).setOnClickListener(this);
		rel.setOnClickListener(this);
		mPhonenumberView.addTextChangedListener(mPhoneNumberFormattingTextWatcher);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextbtn)// 点击确定
		{
			// Removes the spaces and dashes the formatting watcher inserts, e.g. "123 4567 8901"
			// becomes 11 digits, which passes when maxlength is 11; any other length shows the
			// illegal-number toast.
			phonestr = mPhonenumberView.getText().toString().trim()
					.replace(" ", "").replace("-", "");
			String ccode = mCountryCodeView.getText().toString().trim();// 国家区号
			if (phonestr.length() == 0) {
				com.vellania.util.T.showShort(getActivity(),
						R.string.account_inputphone);// 手机号码不能为空
				return;
			} else if (phonestr.length() != maxlength) {
				com.vellania.util.T.showShort(getActivity(),
						R.string.account_reg_input_legal_phone);// 手机号码不合法
				return;
			} else if (phonestr.length() == maxlength) {
				findpwd(ccode, phonestr);
				closeKeyboard();
			}
		} else if (v.getId() == R.id.rclick)// 选择国家
		{
			closeKeyboard();
			Intent i = new Intent(getActivity(), SelectCountryCode.class);
			// Request code 2 is matched in onActivityResult.
			startActivityForResult(i, 2);
		} else if (v.getId() == R.id.ib_clear_text) {
			mPhonenumberView.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PublicFunction.setFragmentFlag(2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && data != null) // 选择区号后返回
		{
			// The picker returns code and name joined by a space: the first token becomes the code
			// and the second the name, and maxlength falls back to 0 if the extra is absent.
			String aSelectedCode = data.getStringExtra("selectedcode");
			maxlength = data.getIntExtra("maxlength", 0);
			selected = aSelectedCode.split(" ");
			mCountryNameView.setText(selected[1]);
			mCountryCodeView.setText(selected[0]);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReturn = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			isReturn = true;
			break;
		default:
			isReturn = super.onOptionsItemSelected(item);
			break;
		}

		return isReturn;
	}

	/**
	 * 找回密码，给用户发短信
	 */
	private void findpwd(final String aCcode, final String aPhonenumber) {
		// The loading text puts the number in place of the "x" placeholder in the string resource.
		showLoadingProgressDialog(getString(R.string.account_nowsend_yzm).replace("x", aPhonenumber));

		// Keeps the handle in the base class field; 3 is passed unchanged, the same value
		// InputYzmFragment passes when resending and checking.
		mCurrentRequestHandle = ApiUser.getInstance().sendVerifyCode(getActivity(), aCcode, aPhonenumber, 3, new OnForgetpwdListener() {

			@Override
			public void onSuccess() {
				BFLOG.e("forgetpwd", "onSuccess");

				dismissProgressDialog();
				// The response can arrive after the fragment is detached, so it stops here when
				// there is no activity to switch screens in.
				if (getActivity() == null) {
					return;
				}

				((AccountManagerActivity) getActivity()).showInputYzmFragment(aCcode, aPhonenumber);
			}

			@Override
			public void onFailure(String aResponseCode) {
				BFLOG.e("forgetpwd", "onFailure:" + aResponseCode);
				dismissProgressDialog();
				// Response code 20007 gets a dialog that can move to registration, shown only
				// while attached; any other code shows a prompt with the text ErrorCode maps it
				// to.
				if (aResponseCode.equals("20007")) {
					if (getActivity() != null) {
						show(aResponseCode);
					}

				} else {
					publicDialog(getActivity(), getString(R.string.prompt), ErrorCode.getErrorStr(getActivity(), aResponseCode));
				}
			}
		});
	}

	/**
	 * Shows the mapped error text with cancel and confirm labels; confirming dismisses the dialog
	 * and opens registration with the displayed country code and phonestr stripped again of spaces
	 * and dashes, while the left button and the back key only dismiss it.
	 */
	public void show(String ss) {
		publicDialog(getActivity(),
				new String[] { getActivity().getResources().getString(R.string.prompt), ErrorCode.getErrorStr(getActivity(), ss), getActivity().getResources().getString(R.string.cancel), getActivity().getResources().getString(R.string.confirm) }, new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						aDialog.dismiss();
						String phonenumber = phonestr.replace(" ", "")
								.replace("-", "");
						((AccountManagerActivity) getBaseActivity()).showRegisterFragment(mCountryCodeView.getText().toString().trim(), phonenumber);
					}

					@Override
					public void OnLeftClick(Dialog aDialog) {
						aDialog.dismiss();
					}

					@Override
					public void OnBackKeyClick(Dialog aDialog) {
						aDialog.dismiss();
					}

				});
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	public void back() {
		// Returns to login with the displayed country code and mPhonenumber, the number from
		// setData or saved state rather than the text now typed; nothing happens when the host is
		// another activity.
		closeKeyboard();
		if (getActivity() instanceof AccountManagerActivity) {
			mCountryCode = mCountryCodeView.getText().toString();
			((AccountManagerActivity) getActivity()).showLoginFragment(mCountryCode, mPhonenumber);
		}
	}

	/**
	 * The platform watcher formats the number as it is typed; this override keeps phonestr in step
	 * with the digits and shows the clear button only while the field has text, counting
	 * separators in that length.
	 */
	PhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			phonestr = s.toString().trim().replace(" ", "").replace("-", "");
			if (s.length() < 1) {
				mClearPhoneBtn.setVisibility(View.GONE);
			} else {
				mClearPhoneBtn.setVisibility(View.VISIBLE);
			}
		}
	};
}
