/*
 * Lets the user pick a country code and type a phone number for a store. The number is then either
 * saved through the store API or handed back to the shop-adding flow, depending on the host
 * activity and on edit mode. Callers configure the fragment before display with setEditMode,
 * setPhones, setStoreUsedPhone and setAddStoreInfo. onCreateView and onViewCreated then prefill
 * the fields and, when used numbers exist, list them. Submitting from the menu or tapping a listed
 * number sends the number through uploadEdit to editPhone, addphone or the confirm fragment.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.adapter.EditStorePhonesAdapter;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnAddPhoneListener;
import com.vellania.api.listener.OnEditPhoneListener;
import com.vellania.country.CountyCodeManager;
import com.vellania.country.SelectCountryCode;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StorePhones;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class AddStorePhoneFragment extends BaseFragment  {

	private RelativeLayout rel;
	private TextView code,codeno,add_phone_top_tips;
	private EditText editText;
	private ImageButton mClearSearchBtn;
	/**
	 * This request code is shared by the country picker launch and onActivityResult.
	 */
	private final int REQUESTCODE_OPEN_COUNTRY_CODE = 1;
	private String[] selected;
	private AddShopConfirmStoreBaseFragment mAddShopConfirmStoreBaseFragment = null;
	private StorePhones[] mStoreUsedPhones = null;
	private StorePhones[] mStoreCurrentPhones = null;

	private ListView mStoreCurrentPhonesView = null;
	private String mCcode = null;
	private String mPhoneNumber = null;
	private String mShowName = null;
	private StorePhones mEditStorePhones = null;
	/**
	 * -1 means no store is being edited.
	 */
	private int mEditStoreID = -1;
	private boolean mEditMode=false;
	private EditStorePhonesAdapter mEditStorePhonesAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * In edit mode the phone passed here is read while the view is built, so it must be non-null
	 * by then.
	 */
	public void setPhones(int aStoreID, StorePhones aPhones, StorePhones[] aStorePhones) {
		mStoreUsedPhones = aStorePhones;
		mEditStorePhones = aPhones;
		mEditStoreID = aStoreID;
	}
	
	/**
	 * This clears the edited phone and store id, so it has to be called before setPhones, not
	 * after, or the values set there are lost.
	 */
	public void setEditMode(boolean aEditMode) {
		mEditMode=aEditMode;
		mEditStorePhones = null;
		mEditStoreID = -1;
	}

	/**
	 * The two overloads are exclusive. This one keeps a current phone list and clears the single
	 * code and number; the other does the reverse. onViewCreated prefers the list when it is
	 * non-empty.
	 */
	public void setStoreUsedPhone(String aShowStoreName, StorePhones[] aStorePhone,
			StorePhones[] aStorePhones) {
		mShowName = aShowStoreName;
		mStoreUsedPhones = aStorePhones;
		mStoreCurrentPhones = aStorePhone;
		mCcode = null;
		mPhoneNumber = null;
	}

	public void setStoreUsedPhone(String aShowStoreName, String aCCode,
			String aPhonenumber, StorePhones[] aStorePhones) {
		mShowName = aShowStoreName;
		mStoreUsedPhones = aStorePhones;
		mStoreCurrentPhones = null;
		mCcode = aCCode;
		mPhoneNumber = aPhonenumber;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initview must run before initMonitor because the listeners are attached to views that
		// initview looks up.
		mRootView = inflater.inflate(R.layout.add_phone_of_store, container,
				false);
		initview();
		initMonitor();
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.confirm_store_number_title);
		if (mStoreUsedPhones != null && mStoreUsedPhones.length > 0) {
			mRootView.findViewById(R.id.phonenolist_tips).setVisibility(View.VISIBLE);
			mStoreCurrentPhonesView = (ListView) mRootView
					.findViewById(R.id.phonenolist);
			mStoreCurrentPhonesView.setVisibility(View.VISIBLE);
			mEditStorePhonesAdapter = new EditStorePhonesAdapter(this);
			mStoreCurrentPhonesView.setAdapter(mEditStorePhonesAdapter);
			// Tapping a listed number fills the code, country name and number fields and marks the
			// row selected. It then submits at once, without the validation in donext.
			mStoreCurrentPhonesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String countryname = CountyCodeManager.getInstance(getBaseActivity())
							.getCountryName(mStoreUsedPhones[position].getCountry_code());
					codeno.setText("+" + mStoreUsedPhones[position].getCountry_code());
					code.setText(countryname);
					editText.setText(mStoreUsedPhones[position].getPhone());
					mEditStorePhonesAdapter.setSelectedIndex(position);
					uploadEdit(mStoreUsedPhones[position].getCountry_code(),
							mStoreUsedPhones[position].getPhone());
				}
			});
			mEditStorePhonesAdapter.setStorePhones(mStoreUsedPhones);
		} else {
			mRootView.findViewById(R.id.phonenolist_tips).setVisibility(View.GONE);
			mRootView.findViewById(R.id.phonenolist).setVisibility(View.GONE);
		}
		if (getBaseActivity() instanceof AddShopActivity) {
			// Prefill applies only to the shop-adding flow. Only the first current phone is used,
			// and the code/number pair is used only when both parts are present.
			if (mStoreCurrentPhones != null && mStoreCurrentPhones.length > 0) {
				if(mStoreCurrentPhones[0] != null){
					editText.setText(mStoreCurrentPhones[0].getOphone());
					codeno.setText("+" + mStoreCurrentPhones[0].getCountry_code());
					String countryname = CountyCodeManager.getInstance(getBaseActivity())
							.getCountryName(mStoreCurrentPhones[0].getCountry_code());
					code.setText(countryname);
				}
			} else {
				if (mCcode != null && mPhoneNumber != null) {
					editText.setText(mPhoneNumber);
					codeno.setText("+" + mCcode);
					String countryname = CountyCodeManager.getInstance(getBaseActivity())
							.getCountryName(mCcode);
					code.setText(countryname);
				}
			}
		}
		updateKeyboardStatus(editText);
	}

	public void setAddStoreInfo(AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment) {
		mAddShopConfirmStoreBaseFragment = aAddShopConfirmStoreBaseFragment;
	}

	private void initview() {
		rel = (RelativeLayout) mRootView.findViewById(R.id.rclick);
		code = (TextView) mRootView.findViewById(R.id.code);
		add_phone_top_tips = (TextView) mRootView.findViewById(R.id.add_phone_top_tips);
		mClearSearchBtn = (ImageButton) mRootView.findViewById(R.id.ib_clear_text);
		codeno = (TextView) mRootView.findViewById(R.id.ccodenum);
		editText = (EditText) mRootView.findViewById(R.id.phoneno);
		// Edit mode prefills from the phone being edited and hides the tip line. Its country
		// fields are set only when a country code exists.
		if (mEditMode) {
			add_phone_top_tips.setVisibility(View.GONE);
			editText.setText(mEditStorePhones.getOphone());
			if (mEditStorePhones.getCountry_code() != null) {
				codeno.setText("+" + mEditStorePhones.getCountry_code());
				String countryname = CountyCodeManager.getInstance(getBaseActivity())
						.getCountryName(mEditStorePhones.getCountry_code());
				code.setText(countryname);
			}
		} else {
			if(getBaseActivity() instanceof EditStoreActivity) {
				add_phone_top_tips.setVisibility(View.GONE);
			} else if (getBaseActivity() instanceof AddShopActivity) {
				if (mShowName != null && mShowName.length()>0) {
					add_phone_top_tips.setVisibility(View.VISIBLE);
					// "[storename]" in the tip text is replaced by the name passed to
					// setStoreUsedPhone; without a name the tip is hidden.
					add_phone_top_tips.setText(getString(R.string.pls_input_phone_tips).replace("[storename]", mShowName));
				} else {
					add_phone_top_tips.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initMonitor() {
		rel.setOnClickListener(mOnClickListener);
		editText.addTextChangedListener(mPhoneNumberFormattingTextWatcher);
		mClearSearchBtn.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		closeKeyboard();
		PublicFunction.setFragmentFlag(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUESTCODE_OPEN_COUNTRY_CODE == requestCode) {
			if (data != null) {
				// The picker returns one string. The part before the first space goes to the code
				// field and the next part to the country name field, so it needs at least one
				// space or index 1 throws. The keyboard status is refreshed even when the picker
				// was cancelled.
				selected = data.getStringExtra("selectedcode").split(" ");
				code.setText(selected[1]);
				codeno.setText(selected[0]);
			}
			updateKeyboardStatus(editText);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.addshop, menu);
		menu.findItem(R.id.next).setTitle(R.string.finish);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean tRet=true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} else if (item.getItemId() == R.id.next) {
			closeKeyboard();
			donext();
		} else {
			tRet=super.onOptionsItemSelected(item);
		}
		return tRet;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.nextbtn) {
				closeKeyboard();
				donext();
			} else if (id == R.id.rclick) {
				closeKeyboard();
				Intent i = new Intent(getActivity(), SelectCountryCode.class);
				startActivityForResult(i, REQUESTCODE_OPEN_COUNTRY_CODE);
			} else if (id == R.id.ib_clear_text) {
				// Clearing the field also hides the clear button; the text watcher hides it too
				// once the length drops below 1.
				editText.setText("");
				mClearSearchBtn.setVisibility(View.GONE);
			}
		}
	};

	private PhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// The clear button is visible exactly while the field has text.
			if (arg0.length() < 1) {
				mClearSearchBtn.setVisibility(View.GONE);
			} else {
				mClearSearchBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	private void uploadEdit(String aCcode, String aPhone) {
		// Edit mode wins over the host activity. For an edit-store host, the number is added to
		// the current store. In the shop-adding flow it is passed to the confirm fragment, which
		// setAddStoreInfo must have supplied, and the view returns there. Any other host gets
		// nothing.
		if (mEditMode) {
			editPhone(mEditStoreID, mEditStorePhones.getId(), aCcode, aPhone);
		} else {
			if (getBaseActivity() instanceof EditStoreActivity) {
				addphone((EditStoreActivity) getBaseActivity(), aPhone, aCcode);
			} else {
				if (getBaseActivity() instanceof AddShopActivity) {
					mAddShopConfirmStoreBaseFragment.setDefaultPhone(aCcode, aPhone);
					back();
				}
			}
		}
	}
	
	private void donext() {
		// Spaces and dashes are removed before validation, so "555-0100 " becomes "5550100".
		String phone1 = editText.getText().toString().trim()
				.replace(" ", "").replace("-", "");
		String ccode = PublicFunction.cutString(codeno.getText().toString());
		// The number is accepted if any one of the three checks passes; otherwise a prompt is
		// shown and nothing is sent.
		if (PublicFunction.isGuHuaNO(phone1) || PublicFunction.isMobileNO(phone1) || PublicFunction.isFreeNO(phone1)) {
			uploadEdit(ccode, phone1);
		} else {
			publicDialog(getActivity(), getString(R.string.prompt),
					getString(R.string.account_reg_input_phone));
		}
	}
	
	private void editPhone(int aStoreID, int aPhoneID, String code, String phone) {
		showLoadingProgressDialog(R.string.uploaddata);
		// The returned handle is kept in mCurrentRequestHandle, and the progress dialog is
		// dismissed on both outcomes.
		mCurrentRequestHandle=ApiStore.getInstance().editPhone(getBaseActivity(), aStoreID, aPhoneID, 
				code, phone, new OnEditPhoneListener() {
			@Override
			public void onFailure(String aResponseCode) {
				T.showShort(getBaseActivity(), ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(StorePhones aStorePhone) {
				Intent tIntent = new Intent();
				Bundle tBundle = new Bundle();
				// The updated phone goes back under the key "phones", while addphone uses "phone";
				// callers must read the key that matches the path taken.
				tBundle.putSerializable("phones", aStorePhone);
				getBaseActivity().setResult(Activity.RESULT_OK, tIntent.putExtras(tBundle));
				getBaseActivity().finish();
				dismissProgressDialog();
			}
		});
	}
	
	private void addphone(final EditStoreActivity aEditStoreActivity, String phone, String code) {
		showLoadingProgressDialog(R.string.uploaddata);
		// The store id comes from the host activity's current store info at call time.
		mCurrentRequestHandle=ApiStore.getInstance().addPhone(aEditStoreActivity, 
				aEditStoreActivity.getCurrentStoreInfo().getId(), phone, code, new OnAddPhoneListener() {

			@Override
			public void onFailure(String aResponseCode) {
				T.showShort(aEditStoreActivity, ErrorCode.getErrorStr(aEditStoreActivity, aResponseCode));
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(StorePhones aStorePhone) {
				Intent tIntent = new Intent();
				Bundle tBundle = new Bundle();
				tBundle.putSerializable("phone", aStorePhone);
				aEditStoreActivity.setResult(Activity.RESULT_OK, tIntent.putExtras(tBundle));
				aEditStoreActivity.finish();
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	public void back() {
		if (getBaseActivity() instanceof EditStoreActivity) {
			Intent tIntent = new Intent();
			Bundle tBundle = new Bundle();
			// The edit-store host gets RESULT_OK with empty extras, which differs from a save only
			// by the missing phone extra.
			getBaseActivity().setResult(Activity.RESULT_OK, tIntent.putExtras(tBundle));
			getBaseActivity().finish();
		} else if (getBaseActivity() instanceof AddShopActivity) {
			((AddShopActivity) getBaseActivity()).showAddShopConfirmStoreBaseFragment();
		}
		// The keyboard is closed whichever host is active.
		closeKeyboard();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}
}
