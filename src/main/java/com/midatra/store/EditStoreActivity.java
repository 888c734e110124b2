/*
 * Hosts one store-editing screen chosen by the "edittype" intent extra: logo, name, adding a phone
 * or editing a phone. init reads the extras and, where the chosen screen needs server data,
 * fetches it through ApiStore behind a progress dialog before calling showDetails. showDetails
 * then swaps the matching fragment into R.id.details. The fragments read and update the shared
 * store data through this activity's getters and setters, and back navigation is handed to the
 * current fragment.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetPhonesListener;
import com.vellania.api.listener.OnShowStoreListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.GpsLocation;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreTags;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

public class EditStoreActivity extends BaseActivity {

	/**
	 * Edit-type codes read from the "edittype" extra and passed to showDetails; a value outside 1
	 * to 4 matches no branch in init, so nothing is loaded or shown.
	 */
	public static final int EDITSTORE_LOGO = 1;
	public static final int EDITSTORE_NAME = 2;
	public static final int EDITSTORE_ADDPHONE = 3;
	public static final int EDITSTORE_EDITPHONE = 4;
	/**
	 * details is the fragment last placed in R.id.details and receives back presses; two and three
	 * cache the name and logo fragments so that repeated calls reuse one instance.
	 */
	private BaseFragment details, two, three;
	private FragmentTransaction ft;
	private StoreBase mStoreNearInfo;
	private StoreDetail mCurrentStoreInfo;
	private StoreNames[] mStoreNames;
	private GpsLocation[] mLocation;
	private StoreTags[] mStoreTags;
	private StoreLogos[] mStoreLogos;
	private String countrycode;
	
	/**
	 * A single phone fragment serves both adding and editing; showDetails sets its edit mode each
	 * time it is shown.
	 */
	private AddStorePhoneFragment mAddStorePhoneFragment = null;
	private StorePhones[] mStorePhones = null;
	private int mEditType = 0;
	private StorePhones mEditStorePhones = null;
	/**
	 * Stays -1 unless the edit-phone branch reads a "storeID" extra.
	 */
	private int mEditStoreID = -1;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);
		getSupportActionBar().show();

		Intent data = getIntent();
		details = (BaseFragment) getSupportFragmentManager().findFragmentById(
				R.id.details);

		if (data != null) {
			// A missing extra gives -1, which no branch in init handles, so the container is left
			// unchanged.
			mEditType = data.getIntExtra("edittype", -1);
			init(data);
		} else {
			T.showLong(R.string.unknow_error);
			finish();
		}
	}

	private void init(Intent data) {
		if (mEditType == EDITSTORE_EDITPHONE) {
			mEditStoreID = data.getIntExtra("storeID", -1);
			mEditStorePhones = (StorePhones) data.getSerializableExtra("phones");
			
			// Only a phone entry of type 1 triggers a fetch of the store's full phone list;
			// otherwise the fragment is shown with mStorePhones still null.
			if (mEditStorePhones != null && mEditStorePhones.getType() == 1) {
				//如果没有可以获取的地方，则再主动获取
				this.showLoadingProgressDialog(R.string.waiting);
				mCurrentRequestHandle = ApiStore.getInstance().getPhones(this, mEditStoreID, new OnGetPhonesListener() {
					
					@Override
					public void onSuccess(StorePhones[] aStorePhone) {
						mStorePhones = aStorePhone;
						dismissProgressDialog();
						showDetails(mEditType);
					}
					
					@Override
					public void onFailure(String aResponseCode) {
						// On failure the dialog closes but showDetails is not called, so no edit
						// fragment is shown.
						T.showLong(ErrorCode.getErrorStrResId(EditStoreActivity.this, aResponseCode));
						dismissProgressDialog();
					}
				});
			} else {
				showDetails(mEditType);
			}
		} else if (mEditType == EDITSTORE_ADDPHONE) {
			// Adding a phone needs no server data, so the fragment is shown at once.
			setCurrentStoreInfo((StoreDetail) data
					.getSerializableExtra("store"));
			showDetails(mEditType);
		} else if (mEditType == EDITSTORE_NAME) {
			this.showLoadingProgressDialog(R.string.waiting);
			setCurrentStoreInfo((StoreDetail) data
					.getSerializableExtra("store"));
			// getNames and getLogos share the OnShowStoreListener callback, which delivers every
			// store field; each branch keeps only the array it asked for.
			ApiStore.getInstance().getNames(EditStoreActivity.this,
					mCurrentStoreInfo.getId(), new OnShowStoreListener() {

						@Override
						public void onSuccess(StoreBase aStoreNearInfo,
								StoreDetail aStoreDetail,
								StoreNames[] aStoreNames,
								StoreLogos[] aStoreLogos,
								GpsLocation[] aLocation, StoreTags[] aStoreTags) {
							EditStoreActivity.this.mStoreNames = aStoreNames;
							dismissProgressDialog();
							showDetails(mEditType);
						}

						@Override
						public void onFailure(String aResponseCode) {
							T.showLong(ErrorCode.getErrorStrResId(
									EditStoreActivity.this, aResponseCode));
							dismissProgressDialog();
						}
					});
		} else if (mEditType == EDITSTORE_LOGO) {
			this.showLoadingProgressDialog(R.string.waiting);
			setCurrentStoreInfo((StoreDetail) data
					.getSerializableExtra("store"));
			ApiStore.getInstance().getLogos(EditStoreActivity.this,
					mCurrentStoreInfo.getId(), new OnShowStoreListener() {

						@Override
						public void onSuccess(StoreBase aStoreNearInfo,
								StoreDetail aStoreDetail,
								StoreNames[] aStoreNames,
								StoreLogos[] aStoreLogos,
								GpsLocation[] aLocation, StoreTags[] aStoreTags) {
							EditStoreActivity.this.mStoreLogos = aStoreLogos;
							dismissProgressDialog();
							showDetails(mEditType);
						}

						@Override
						public void onFailure(String aResponseCode) {
							T.showLong(ErrorCode.getErrorStrResId(
									EditStoreActivity.this, aResponseCode));
							dismissProgressDialog();
						}
					});
		}
	}

	/**
	 * 
	 * @param index
	 *            1:代表显示编辑照片页面 2： 代表显示编辑名字页面 3 : 代表点了添加电话号码 4：代表点击了电话号码编辑
	 */
	private void showDetails(int index) {
		// This lookup is what remains in details only when index matches none of the four edit
		// types.
		details = (BaseFragment) getSupportFragmentManager().findFragmentById(
				R.id.details);

		if (index == EDITSTORE_LOGO) {
			if (three == null) {
				three = new EditStoreLogoFragment();
			}
			details = three;
		} else if (index == EDITSTORE_NAME) {
			if (two == null) {
				two = new EditStoreNameFragment();
			}
			details = two;
		} else if (index == EDITSTORE_ADDPHONE) {
			if (mAddStorePhoneFragment == null) {
				mAddStorePhoneFragment  = new AddStorePhoneFragment();
			}
			mAddStorePhoneFragment.setEditMode(false);
			details = mAddStorePhoneFragment;
		} else if (index == EDITSTORE_EDITPHONE) {
			if (mAddStorePhoneFragment == null) {
				mAddStorePhoneFragment  = new AddStorePhoneFragment();
			}
			mAddStorePhoneFragment.setEditMode(true);
			// Edit mode also receives the store ID, the phone being edited and the fetched list,
			// which is null unless init fetched it.
			mAddStorePhoneFragment.setPhones(mEditStoreID, mEditStorePhones, mStorePhones);
			details = mAddStorePhoneFragment;
		}
		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.details, details);
		// State loss is allowed because showDetails can run from an API callback after the
		// activity has saved its state, where a plain commit would throw.
		ft.commitAllowingStateLoss();
		// Rebuilds the options menu for the newly shown fragment; the support call covers releases
		// older than Honeycomb.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		} else {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * These accessors are how the edit fragments read and update the store data held by this
	 * activity.
	 */
	public StoreBase getaStoreNearInfo() {
		return mStoreNearInfo;
	}

	public void setaStoreNearInfo(StoreBase aStoreNearInfo) {
		this.mStoreNearInfo = aStoreNearInfo;
	}

	public StoreNames[] getaStoreNames() {
		return mStoreNames;
	}

	public void setaStoreNames(StoreNames[] aStoreNames) {
		this.mStoreNames = aStoreNames;
	}

	public StoreLogos[] getaStoreLogos() {
		return mStoreLogos;
	}

	public void setaStoreLogos(StoreLogos[] aStoreLogos) {
		mStoreLogos = aStoreLogos;
	}

	public GpsLocation[] getaLocation() {
		return mLocation;
	}

	public void setaLocation(GpsLocation[] aLocation) {
		mLocation = aLocation;
	}

	public StoreTags[] getaStoreTags() {
		return mStoreTags;
	}

	public void setaStoreTags(StoreTags[] aStoreTags) {
		mStoreTags = aStoreTags;
	}

	public StoreDetail getCurrentStoreInfo() {
		return mCurrentStoreInfo;
	}

	public void setCurrentStoreInfo(StoreDetail aCurrentStoreInfo) {
		this.mCurrentStoreInfo = aCurrentStoreInfo;
	}

	/**
	 * Messages sent to this activity's handler are ignored.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the store detail and the country code are written here, under the keys that
		// onRestoreInstanceState reads back.
		outState.putSerializable("newstore", getCurrentStoreInfo());
		outState.putString("countrycode", getCountrycode());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setCurrentStoreInfo((StoreDetail) savedInstanceState
				.getSerializable("newstore"));
		setCountrycode(savedInstanceState.getString("countrycode"));
	}

	/**
	 * The current fragment decides how to go back; the activity finishes itself only when no
	 * fragment is held.
	 */
	private void back() {
		if (details != null) {
			details.back();
		} else {
			finish();
		}
	}

	@Override
	protected void onKeyBack() {
		// The back key and the back gesture both end up here, so both follow the same rule.
		back();
	}

	@Override
	protected void onGestureBack() {
		back();
	}

}
