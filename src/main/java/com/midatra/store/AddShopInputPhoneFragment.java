/*
 * Collects the phone number and country code for the store being added, then asks the server
 * whether a store with that number already exists. Field values come from saved instance state or
 * from the hosting AddShopActivity, and pending temp values in the activity override both. donext
 * validates the number and calls checkIfStore. The reply either opens a dialog about an existing
 * added store or goes on to the confirm step through gotoEdit. gotoEdit saves the typed values as
 * temp values on the activity, so returning to this fragment shows them again.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnCheckIfStoreListener;
import com.vellania.country.CountyCodeManager;
import com.vellania.country.SelectCountryCode;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class AddShopInputPhoneFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView code;
	private TextView codeno;
	private TextView nophone;
	private TextView add_store_name_tips;

	private RelativeLayout rel;
	private EditText editText;
	private ImageButton mClearSearchBtn = null;
	private String mPhonenumber;
	private String mCcode;
	private String mStoreName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.addshopone, container, false);
		setTitle(R.string.input_store_phone);
		initview();
		initMonitor();
		return mRootView;
	}
	
	/**
	 * Saves the current typed number and code, not the fields' values from the last restore, so a
	 * recreated fragment shows the latest edits.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPhonenumber = editText.getText().toString().trim();
		mCcode = codeno.getText().toString().trim();
		outState.putString("ccode", mCcode);
		outState.putString("phonenumber", mPhonenumber);
		outState.putString("storename", mStoreName);
	}

	/**
	 * Saved state takes priority over the activity's edit values. Then the activity's temp code
	 * and phone, when non-empty, override both.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCcode = savedInstanceState.getString("ccode");
			mPhonenumber = savedInstanceState.getString("phonenumber");
			mStoreName = savedInstanceState.getString("storename");
		}else{
			mCcode = ((AddShopActivity) getBaseActivity()).getEditCountryCode();
			mPhonenumber = ((AddShopActivity) getBaseActivity()).getEditPhone();
			mStoreName = ((AddShopActivity) getBaseActivity()).getEditName();
		}
		
		if (mCcode != null && mCcode.length() > 0) {
			String countryname = CountyCodeManager.getInstance(getBaseActivity()).getCountryName(
					mCcode);
			code.setText(countryname);
			// Ensures the code carries a leading plus; for example "86" becomes "+86". This
			// happens after the country-name lookup, which uses the code as stored.
			if (!mCcode.startsWith("+")) {
				mCcode = "+" + mCcode;
			}
			codeno.setText(mCcode);
		}
		editText.setText(mPhonenumber);
		add_store_name_tips.setText(getString(
				R.string.pls_input_phone_tips).replace(
				"[storename]", mStoreName));

		// Temp values are set by gotoEdit and cleared by donext and back, so they are present only
		// when returning from the confirm step.
		String tmpccode = ((AddShopActivity) getBaseActivity()).getTmpCcode();
		String tmpphone = ((AddShopActivity) getBaseActivity()).getTmpPhone();
		if (tmpccode != null && tmpccode.length() > 0) {
			String countryname = CountyCodeManager.getInstance(getBaseActivity()).getCountryName(
					tmpccode);
			code.setText(countryname);
			if (!tmpccode.startsWith("+")) {
				mCcode = "+" + tmpccode;
			} else {
				mCcode = tmpccode;
			}
			codeno.setText(mCcode);
		}
		if (tmpphone != null && tmpphone.length() > 0) {
			editText.setText(tmpphone);
		}

		updateKeyboardStatus(editText);
	}
	
	private void initview() {
		rel = (RelativeLayout) mRootView.findViewById(R.id.rclick);
		code = (TextView) mRootView.findViewById(R.id.code);
		mClearSearchBtn = (ImageButton) mRootView
				.findViewById(R.id.ib_clear_text);
		codeno = (TextView) mRootView.findViewById(R.id.ccodenum);
		editText = (EditText) mRootView.findViewById(R.id.phoneno);
		nophone = (TextView) mRootView.findViewById(R.id.add_store_no_phone);
		add_store_name_tips = (TextView) mRootView.findViewById(R.id.add_store_name_tips);
	}

	private void initMonitor() {
		nophone.setOnClickListener(this);
		rel.setOnClickListener(this);
		editText.addTextChangedListener(mPhoneNumberFormattingTextWatcher);
		mClearSearchBtn.setOnClickListener(this);
	}

	/**
	 * "No phone" goes to the confirm step with no existing store. It does this 200 ms later
	 * through message 222, after closeKeyboard has been called.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_store_no_phone) {
			closeKeyboard();
			sendEmptyMessageDelayed(222, 200);
		} else if (v.getId() == R.id.rclick) {
			closeKeyboard();
			Intent i = new Intent(getActivity(), SelectCountryCode.class);
			startActivityForResult(i, 2);
		} else if (v.getId() == R.id.ib_clear_text) {
			editText.setText("");
			mClearSearchBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the clear button only while the field has at least one character.
	 */
	private PhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() < 1) {
				mClearSearchBtn.setVisibility(View.GONE);
			} else {
				mClearSearchBtn.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		PublicFunction.setFragmentFlag(0);
	}

	/**
	 * The picker returns "selectedcode" as code and country name separated by a space. For
	 * example, "+86 Name" puts "+86" in the code field and "Name" in the label. The code is also
	 * stored on the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (data != null) {
				String[] selected = data.getStringExtra("selectedcode").split(
						" ");
				code.setText(selected[1]);
				codeno.setText(selected[0]);
				mCcode = selected[0];
				((AddShopActivity) getBaseActivity()).setEditCountryCode(mCcode);
			}
			updateKeyboardStatus(editText);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.addshop, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			closeKeyboard();
			back();
		} else if (item.getItemId() == R.id.next) {
			closeKeyboard();
			donext();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The message fills "[storephone]" and "[storename]", preferring the server's store name over
	 * the given one. Only the right button goes on to edit that store.
	 */
	private void showStoreExist(final String phones, String aName,
			final StoreBase aStoreBase) {
		VellaniaDialog dialog = new VellaniaDialog(getBaseActivity());
		String s = aStoreBase != null ? aStoreBase.getName() : aName;
		dialog.setVellaniaDialogMessage(getString(R.string.add_store_number_exsit).replace("[storephone]", phones).replace("[storename]", s));
		dialog.setRightString(R.string.add_store_number_exsit_edit);
		dialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
		dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				gotoEdit(aStoreBase);
				aDialog.dismiss();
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
		dialog.show();
	}

	/**
	 * Numbers are stored with spaces and dashes removed. Storing them as temp values lets
	 * onViewCreated restore them when the user comes back.
	 */
	private void gotoEdit(StoreBase aStoreBase) {
		String phones = editText.getText().toString().trim().replace(" ", "").replace("-", "");
		String countrycode = codeno.getText().toString().trim();
		((AddShopActivity) getBaseActivity()).setTmpCcode(countrycode);
		((AddShopActivity) getBaseActivity()).setTmpPhone(phones);
		((AddShopActivity) getBaseActivity()).setEditStoreBase(aStoreBase);
		((AddShopActivity) getBaseActivity()).showAddShopConfirmStoreBaseFragment();
	}

	/**
	 * An existing store already marked is_add == 1 triggers the dialog. Otherwise the confirm step
	 * gets the returned store only when isExist is true. Both outcomes dismiss the progress dialog
	 * opened by donext.
	 */
	private void gotoNext(String countrycode, final String phones) {
		ApiStore.getInstance().checkIfStore(getBaseActivity(), countrycode, phones, new OnCheckIfStoreListener() {
			@Override
			public void onSuccess(boolean isExist, StoreBase aStoreBase) {
				if (aStoreBase != null && aStoreBase.getIs_add() == 1) {
					showStoreExist(phones, mStoreName, aStoreBase);
				} else {
					gotoEdit(isExist ? aStoreBase : null);
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String aResponseCode) {
				T.showLong(ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
				dismissProgressDialog();
			}
		});
	}

	/**
	 * For example, "138 0013-8000" is normalised to "13800138000". An empty number is rejected. A
	 * number that matches none of the landline, mobile or free-number checks is rejected only for
	 * code 86 or +86; any other country code is sent to the server as is.
	 */
	private void donext() {
		String phones = editText.getText().toString().trim()
				.replace(" ", "").replace("-", "");
		String countrycode = codeno.getText().toString().trim();
		((AddShopActivity) getBaseActivity()).setEditCountryCode(countrycode);
		((AddShopActivity) getBaseActivity()).setEditPhone(phones);
		((AddShopActivity) getBaseActivity()).setTmpCcode(null);
		((AddShopActivity) getBaseActivity()).setTmpPhone(null);
		if (phones.length() > 0) {
			if (PublicFunction.isGuHuaNO(phones)
					|| PublicFunction.isMobileNO(phones)
					|| PublicFunction.isFreeNO(phones)) {
				showLoadingProgressDialog(R.string.waiting);
				gotoNext(countrycode, phones);
			} else {
				if (countrycode.equals("86") || countrycode.equals("+86")) {
					T.showLong(R.string.account_reg_input_phone);
				} else {
					showLoadingProgressDialog(R.string.waiting);
					gotoNext(countrycode, phones);
				}
			}
		} else {
			T.showLong(R.string.addshop_phone_not_null);
		}
	}

	/**
	 * Clears temp values before going back, so they are not applied when this step is opened
	 * again.
	 */
	@Override
	public void back() {
		closeKeyboard();
		((AddShopActivity) getBaseActivity()).setTmpCcode(null);
		((AddShopActivity) getBaseActivity()).setTmpPhone(null);
		((AddShopActivity) getBaseActivity()).showAddShopInputNameFragment();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == 222) {
			gotoEdit(null);
		}
	}
}
