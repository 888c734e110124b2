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
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.splash.SplashActivity;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCheckRegisterListener;
import com.vellania.country.CountyCodeManager;
import com.vellania.country.SelectCountryCode;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.T;

/**
 * 注册第一步：选择国家区号、输入手机号，经 ApiUser.checkRegister 确认未注册后进入设置密码
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private static final int REQUESTCODE_SELECTCCODE = 2;
	private TextView mCountryCodeView, mCountryNameView;
	private EditText mPhonenumberView;
	private ImageButton mClearPhoneBtn;
	private String mCountryCode = "+86";
	private String mPhonenumber = "";
	private int mMaxLength = 11;
	private static RegisterFragment instance;

	public static RegisterFragment getInstance() {
		if (instance == null) {
			instance = new RegisterFragment();
		}
		return instance;
	}

	public static void setInstaceNull() {
		instance = null;
	}

	public void setData(String aCcode, String aPhonenumber) {
		mCountryCode = (aCcode == null ? "+86" : aCcode);
		mPhonenumber = (aPhonenumber == null ? "" : aPhonenumber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.findpassword, container, false);
		setTitle(R.string.welcome_register_label);
		mCountryCodeView = (TextView) mRootView.findViewById(R.id.country_code);
		mCountryNameView = (TextView) mRootView.findViewById(R.id.country_name);
		mPhonenumberView = (EditText) mRootView.findViewById(R.id.phonenumber);
		mClearPhoneBtn = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
		mClearPhoneBtn.setOnClickListener(this);
		mRootView.findViewById(R.id.rclick).setOnClickListener(this);
		mRootView.findViewById(R.id.nextbtn).setOnClickListener(this);
		mPhonenumberView.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mClearPhoneBtn.setVisibility(s.length() < 1 ? View.GONE : View.VISIBLE);
			}
		});
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			mCountryCode = savedInstanceState.getString("countrycode");
			mPhonenumber = savedInstanceState.getString("phone");
		}
		if (!mCountryCode.startsWith("+")) {
			mCountryCode = "+" + mCountryCode;
		}
		mCountryCodeView.setText(mCountryCode);
		mCountryNameView.setText(CountyCodeManager.getInstance(getBaseActivity()).getCountryName(mCountryCode));
		mMaxLength = CountyCodeManager.getInstance(getBaseActivity()).getMaxLength(mCountryCode);
		mPhonenumberView.setText(mPhonenumber);
		updateKeyboardStatus(mPhonenumberView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("countrycode", mCountryCodeView.getText().toString());
		outState.putString("phone", mPhonenumberView.getText().toString());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextbtn) {
			String tPhone = mPhonenumberView.getText().toString().trim().replace(" ", "").replace("-", "");
			if (tPhone.length() == 0) {
				T.showShort(getActivity(), R.string.account_inputphone);
			} else if (tPhone.length() != mMaxLength) {
				T.showShort(getActivity(), R.string.account_reg_input_legal_phone);
			} else {
				closeKeyboard();
				checkRegister(mCountryCodeView.getText().toString().trim(), tPhone);
			}
		} else if (v.getId() == R.id.rclick) {
			closeKeyboard();
			startActivityForResult(new Intent(getActivity(), SelectCountryCode.class), REQUESTCODE_SELECTCCODE);
		} else if (v.getId() == R.id.ib_clear_text) {
			mPhonenumberView.setText("");
		}
	}

	private void checkRegister(final String aCcode, final String aPhonenumber) {
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle = ApiUser.getInstance().checkRegister(getActivity(), aCcode, aPhonenumber, new OnCheckRegisterListener() {
			@Override
			public void onSuccess() {
				dismissProgressDialog();
				if (getActivity() == null) {
					return;
				}
				((AccountManagerActivity) getActivity()).showSetRegisterPassWordFragment(aCcode, aPhonenumber, null);
			}

			@Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				if (getActivity() == null) {
					return;
				}
				if (aResponseCode.equals("20001")) {
					// 已注册：询问是否直接登录
					publicDialog(getActivity(), new String[] { getString(R.string.prompt),
							ErrorCode.getErrorStr(getActivity(), aResponseCode).replace("%", aPhonenumber),
							getString(R.string.cancel), getString(R.string.confirm) }, new VellaniaDialog.OnVellaniaDialogClick() {
						@Override
						public void OnRightClick(Dialog aDialog) {
							aDialog.dismiss();
							((AccountManagerActivity) getBaseActivity()).showLoginFragment(aCcode, aPhonenumber);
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
				} else {
					publicDialog(getActivity(), getString(R.string.prompt), ErrorCode.getErrorStr(getActivity(), aResponseCode));
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_SELECTCCODE && data != null) {
			String[] tSelected = data.getStringExtra("selectedcode").split(" ");
			mMaxLength = data.getIntExtra("maxlength", 0);
			mCountryCodeView.setText(tSelected[0]);
			mCountryNameView.setText(tSelected[1]);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void back() {
		closeKeyboard();
		Intent tIntent = new Intent(getActivity(), SplashActivity.class);
		tIntent.setAction("backfromregister");
		startActivity(tIntent);
		getActivity().finish();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}
}
