/*
 * Shows a store's logo, name and phone for confirmation before a location is chosen. It runs in an
 * edit flow, where a StoreBase is present, or an add flow, where none is. Choices made in child
 * editors come back through setStoreName, setStoreLogo and setDefaultPhone, and they override the
 * StoreBase values when the view is built. Tapping a field fetches the candidate logos, names or
 * phones from ApiStore, caches the list, and then asks AddShopActivity to open the matching editor
 * through gotoEdit (type 0 logo, 1 name, 2 phone). The next menu item resolves the final values
 * and either prompts for the first missing one or hands them all to the activity.
 */
package com.midatra.store;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.AddShopActivity.STORECONFIRMTYPE;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetPhonesListener;
import com.vellania.api.listener.OnShowStoreListener;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.LocationUtils;
import com.vellania.model.GpsLocation;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreTags;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.VellaniaDialog.OnVellaniaDialogClick;
import com.vellania.util.VellaniaDialog.OnVellaniaDialogSingleClick;
import com.vellania.util.VellaniaDialog.TYPE_VELLANIA_DIALOG;
import com.vellania.util.T;

public class AddShopConfirmStoreBaseFragment extends BaseFragment implements
		View.OnClickListener {

	private StoreBase mStoreBase;
	private ImageView mLogoView = null;
	private TextView mNameView = null;
	private TextView mPhoneView = null;
	private View add_shop_confirm_orginal_name = null;
	private TextView add_shop_confirm_orginal_name_tips = null;
	private View add_shop_confirm_orginal_name_setting = null;
	/**
	 * Set true once the user taps the setting row to accept the name typed earlier in the
	 * activity, so onViewCreated keeps that name instead of showing the tip again; back resets it
	 * for the two add-store confirm types.
	 */
	private boolean add_shop_confirm_orginal_name_set = false;
	/**
	 * Candidate lists from the server, one per editor type; null means not fetched yet, so onClick
	 * fetches before opening the editor, and onDestroy clears them.
	 */
	private StoreLogos[] mStoreLogos = null;
	private StoreNames[] mStoreNames = null;
	private StorePhones[] mStorePhones = null;

	private StoreNames mEditStoreNames = null;
	/**
	 * -1 means no logo has been picked in the logo editor; onViewCreated and donext then fall back
	 * to the store's own logo.
	 */
	private int mEditStoreLogoID = -1;
	private Bitmap mBitmap = null;
	private String mCcode = null;
	private String mPhoneNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.addshop_confirm_store_title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放内存
		this.mStoreLogos = null;
		this.mStoreNames = null;
		this.mStorePhones = null;
	}

	public void setDefaultPhone(String aCcode, String aPhoneNumber) {
		// 设置已经输入过的phone号码
		mCcode = aCcode;
		mPhoneNumber = aPhoneNumber;
	}

	public void setStoreName(StoreNames aName) {
		// 设置已经输入过的Store Name
		mEditStoreNames = aName;
	}

	public void setStoreLogo(Bitmap aBitmap, int aImageID) {
		// 设置已经选择过的Store Logo
		mEditStoreLogoID = aImageID;
		mBitmap = aBitmap;
	}

	/**
	 * Without a StoreBase (add flow) nothing can be fetched, so the editor opens at once with no
	 * candidate list. aShowLoading controls both the spinner and the error toast, while
	 * dismissProgressDialog runs on every callback. On success the list is cached and the editor
	 * for aGoNextType is opened; on failure the screen stays as it is.
	 */
	public void getData(final boolean aShowLoading, final int aGoNextType) {
		if (mStoreBase == null) {
			gotoEdit(aGoNextType);
		} else {
			if (aShowLoading) {
				this.showLoadingProgressDialog(R.string.waiting);
			}
			if (aGoNextType == 0) {
				// get the logo at next
				mCurrentRequestHandle = ApiStore.getInstance().getLogos(
						getBaseActivity(), mStoreBase.getId(),
						new OnShowStoreListener() {

							@Override
							public void onFailure(String aResponseCode) {

								if (aShowLoading) {
									T.showLong(ErrorCode.getErrorStrResId(
											getBaseActivity(), aResponseCode));
								}
								dismissProgressDialog();
							}

							@Override
							public void onSuccess(StoreBase aStoreNearInfo,
									StoreDetail aStoreDetail,
									StoreNames[] aStoreNames,
									StoreLogos[] aStoreLogos,
									GpsLocation[] aLocation,
									StoreTags[] aStoreTags) {
								// Only the logo array is kept from the full store response; the
								// other arrays are ignored.
								mStoreLogos = aStoreLogos;
								dismissProgressDialog();
								gotoEdit(aGoNextType);
							}
						});
			} else if (aGoNextType == 1) {
				// get the name at next
				mCurrentRequestHandle = ApiStore.getInstance().getNames(
						getBaseActivity(), mStoreBase.getId(),
						new OnShowStoreListener() {

							@Override
							public void onFailure(String aResponseCode) {

								if (aShowLoading) {
									T.showLong(ErrorCode.getErrorStrResId(
											getBaseActivity(), aResponseCode));
								}
								dismissProgressDialog();
							}

							@Override
							public void onSuccess(StoreBase aStoreNearInfo,
									StoreDetail aStoreDetail,
									StoreNames[] aStoreNames,
									StoreLogos[] aStoreLogos,
									GpsLocation[] aLocation,
									StoreTags[] aStoreTags) {
								// Cached so a later tap on the name opens the editor without
								// another request.
								mStoreNames = aStoreNames;
								dismissProgressDialog();
								gotoEdit(aGoNextType);

							}
						});
			} else if (aGoNextType == 2) {
				// get the phone number at next
				mCurrentRequestHandle = ApiStore.getInstance().getPhones(
						getBaseActivity(), mStoreBase.getId(),
						new OnGetPhonesListener() {

							@Override
							public void onSuccess(StorePhones[] aStorePhone) {
								// The server's phone list is cached here, separately from the
								// store's own phone array.
								mStorePhones = aStorePhone;
								dismissProgressDialog();
								gotoEdit(aGoNextType);

							}

							@Override
							public void onFailure(String aResponseCode) {

								if (aShowLoading) {
									T.showLong(ErrorCode.getErrorStrResId(
											getBaseActivity(), aResponseCode));
								}
								dismissProgressDialog();
							}
						});
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.addshop_confirm_storebase,
				container, false);
		mLogoView = (ImageView) mRootView.findViewById(R.id.edit_shop_logo);
		mNameView = (TextView) mRootView.findViewById(R.id.edit_shop_name);
		mPhoneView = (TextView) mRootView.findViewById(R.id.edit_shop_number);
		add_shop_confirm_orginal_name = mRootView
				.findViewById(R.id.add_shop_confirm_orginal_name);
		add_shop_confirm_orginal_name_tips = (TextView) mRootView
				.findViewById(R.id.add_shop_confirm_orginal_name_tips);
		add_shop_confirm_orginal_name_setting = mRootView
				.findViewById(R.id.add_shop_confirm_orginal_name_setting);
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the StoreBase goes into the bundle; pending edits and cached lists held in fields
		// are not written to it.
		if (mStoreBase != null) {
			outState.putSerializable("storebase", mStoreBase);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A restored state takes the saved StoreBase. A fresh start uses the activity's confirm
		// info and falls back to the edit StoreBase; if both are null, the screen runs in add
		// mode.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("storebase")) {
				mStoreBase = (StoreBase) savedInstanceState
						.getSerializable("storebase");
			}
		} else {
			mStoreBase = ((AddShopActivity) getBaseActivity())
					.getConfirmStoreInfo();
			if (mStoreBase == null) {
				// 编辑界面了
				mStoreBase = ((AddShopActivity) getBaseActivity())
						.getEditStoreBase();
			}
		}

		mLogoView.setOnClickListener(this);
		mNameView.setOnClickListener(this);
		STORECONFIRMTYPE tSTORECONFIRMTYPE = ((AddShopActivity) getBaseActivity())
				.getStoreConfirmType();
		// In FROMADDSTORE mode the phone row loses its drawables and gets no click listener, so
		// the phone cannot be edited from here.
		if (tSTORECONFIRMTYPE == STORECONFIRMTYPE.FROMADDSTORE) {
			// 修改电话号码不让点击
			mPhoneView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0,
					0);
		} else {
			mPhoneView.setOnClickListener(this);
		}

		add_shop_confirm_orginal_name_setting.setOnClickListener(this);
		mRootView.findViewById(R.id.edit_shop_avatar).setOnClickListener(this);

		String avatarurl;
		if (mStoreBase != null) {
			// Name precedence: a name returned from the name editor, otherwise the store's own
			// name.
			if (mEditStoreNames != null) {
				mNameView.setText(mEditStoreNames.getName());
				mNameView.invalidate();
			} else {
				mNameView.setText(mStoreBase.getName());
			}
			// The name typed earlier in the activity wins only after the user has accepted it;
			// until then, a name that differs from the store's shows the tip row. For example,
			// store "Cafe A" with typed "Cafe B" shows the tip with "[storename]" replaced by
			// "Cafe B".
			String editname = ((AddShopActivity) getBaseActivity())
					.getEditName();
			if (editname != null) {
				if (add_shop_confirm_orginal_name_set) {
					mNameView.setText(mEditStoreNames != null ? mEditStoreNames
							.getName() : editname);
				} else {
					if (!mStoreBase.getName().equals(editname)) {
						add_shop_confirm_orginal_name.setVisibility(View.VISIBLE);
						add_shop_confirm_orginal_name_tips
								.setText(getString(
										R.string.pls_set_store_name).replace(
										"[storename]", editname));
					} else {
						add_shop_confirm_orginal_name.setVisibility(View.GONE);
					}
				}
			}

			// A picked logo with a live bitmap is shown directly. A picked logo whose bitmap is
			// null or recycled is loaded from a URL built from the store logo's pic url and the
			// picked id. With no pick, the URL uses the store's own pic id.
			if (mEditStoreLogoID != -1) {
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mLogoView.setImageBitmap(mBitmap);
				} else {
					avatarurl = ApiConfig.getIconPicUrl(mStoreBase.getLogo()
							.getPic_url(), mEditStoreLogoID);
					AsyncImageLoader.setAsynStoreLogoImages(mLogoView,
							avatarurl);
				}

			} else {
				avatarurl = ApiConfig.getIconPicUrl(mStoreBase.getLogo()
						.getPic_url(), mStoreBase.getLogo().getPic_id());
				AsyncImageLoader.setAsynStoreLogoImages(mLogoView, avatarurl);
			}
			// 显示备选手机号码
			if (mCcode != null && mPhoneNumber != null) {
				mPhoneView.setText(mPhoneNumber);
			} else if (mStoreBase.getPhone() != null
					&& mStoreBase.getPhone().length > 0) {
				StorePhones tStorePhone = mStoreBase.getPhone()[0];
				mCcode = tStorePhone.getCountry_code();
				mPhoneNumber = tStorePhone.getOphone();
				mPhoneView.setText(mPhoneNumber);
			}
		} else {
			// 如果是添加
			mCcode = ((AddShopActivity) getBaseActivity()).getEditCountryCode();
			mPhoneNumber = ((AddShopActivity) getBaseActivity()).getEditPhone();
			if (mCcode != null && mPhoneNumber != null) {
				mPhoneView.setText(mPhoneNumber);
			}
			// 有新选择的头像则显示
			if (mEditStoreLogoID != -1 && mBitmap != null
					&& !mBitmap.isRecycled()) {
				mLogoView.setImageBitmap(mBitmap);
			}

			// 显示名称
			if (mEditStoreNames != null) {
				mNameView.setText(mEditStoreNames.getName());
				add_shop_confirm_orginal_name.setVisibility(View.GONE);
			} else {
				// 此时的编辑界面名称不得不显示
				final String editname = ((AddShopActivity) getBaseActivity())
						.getEditName();
				if (editname != null) {
					mNameView.setText(editname);
					add_shop_confirm_orginal_name.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.addshop, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and next consume the event; other items go to the base class.
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} else if (item.getItemId() == R.id.next) {
			donext();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void back() {
		STORECONFIRMTYPE tSTORECONFIRMTYPE = ((AddShopActivity) getBaseActivity())
				.getStoreConfirmType();
		// A null confirm type just finishes the activity. Otherwise pending edits are cleared
		// first, so coming back to this screen starts again from the store's values.
		if (tSTORECONFIRMTYPE != null) {
			// 需要回退
			mEditStoreNames = null;
			mEditStoreLogoID = -1;
			mBitmap = null;
			mCcode = null;
			mPhoneNumber = null;

			// FROMADDSTOREOUT leaves the activity. FROMADDSTORE returns to phone input and
			// FROMADDSTORE_CONFIRM to name input, both resetting the accepted-name flag.
			if (tSTORECONFIRMTYPE == STORECONFIRMTYPE.FROMADDSTOREOUT) {
				((AddShopActivity) getBaseActivity()).finish();
			} else if (tSTORECONFIRMTYPE == STORECONFIRMTYPE.FROMADDSTORE) {
				add_shop_confirm_orginal_name_set=false;
				((AddShopActivity) getBaseActivity()).showAddShopInputPhoneFragment();
			} else if (tSTORECONFIRMTYPE == STORECONFIRMTYPE.FROMADDSTORE_CONFIRM) {
				add_shop_confirm_orginal_name_set=false;
				((AddShopActivity) getBaseActivity()).showAddShopInputNameFragment();
			}
		} else {
			((AddShopActivity) getBaseActivity()).finish();
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_shop_logo
				|| v.getId() == R.id.edit_shop_avatar) {
			// The logo image and the avatar row both lead to the logo editor; a cached list skips
			// the network call.
			if (mStoreLogos != null) {
				gotoEdit(0);
			} else {
				getData(true, 0);
			}
		} else if (v.getId() == R.id.edit_shop_name) {
			if (mStoreNames != null) {
				gotoEdit(1);
			} else {
				getData(true, 1);
			}
		} else if (v.getId() == R.id.edit_shop_number) {
			if (mStorePhones != null) {
				gotoEdit(2);
			} else {
				getData(true, 2);
			}
		} else if (v.getId() == R.id.add_shop_confirm_orginal_name_setting) {
			final String editname = ((AddShopActivity) getBaseActivity())
					.getEditName();
			mNameView.setText(editname);
			add_shop_confirm_orginal_name.setVisibility(View.GONE);
			add_shop_confirm_orginal_name_set = true;
		}
	}

	private void gotoEdit(int aType) {
		// In edit mode each editor gets the current display name: the pending edited name, or else
		// the store's name.
		if (mStoreBase != null) {
			// 非添加界面
			if (aType == 0) {
				String showname;
				if (mEditStoreNames != null) {
					showname = mEditStoreNames.getName();
				} else {
					showname = mStoreBase.getName();
				}
				((AddShopActivity) getBaseActivity())
						.showEditStoreLogoFragment(
								AddShopConfirmStoreBaseFragment.this,
								showname, mStoreBase.getStoreDetail().getLogo(),
								mStoreLogos);
			} else if (aType == 1) {
				if (mEditStoreNames != null) {
					((AddShopActivity) getBaseActivity())
							.showEditStoreNameFragment(
									AddShopConfirmStoreBaseFragment.this,
									mEditStoreNames.getName(), mStoreNames);
				} else {
					((AddShopActivity) getBaseActivity())
							.showEditStoreNameFragment(
									AddShopConfirmStoreBaseFragment.this,
									mStoreBase.getName(), mStoreNames);
				}
			} else if (aType == 2) {
				String showname;
				if (mEditStoreNames != null) {
					showname = mEditStoreNames.getName();
				} else {
					showname = mStoreBase.getName();
				}
				// The phone editor gets the pending country code and number only when both are
				// set; otherwise it gets the store's full phone array.
				if (mCcode != null && mPhoneNumber != null) {
					((AddShopActivity) getBaseActivity())
							.showAddStorePhoneFragment(
									AddShopConfirmStoreBaseFragment.this,
									showname, mCcode, mPhoneNumber,
									mStorePhones);
				} else {
					((AddShopActivity) getBaseActivity())
							.showAddStorePhoneFragment(
									AddShopConfirmStoreBaseFragment.this, showname,
									mStoreBase.getPhone(), mStorePhones);
				}
			}
		} else {
			// 添加界面
			if (aType == 0) {
				// In add mode the name comes from the view, and the editors get null in place of
				// server data. Type 2 does nothing here, since add mode never fetches phones.
				String showname = mNameView.getText().toString();
				((AddShopActivity) getBaseActivity())
						.showEditStoreLogoFragment(
								AddShopConfirmStoreBaseFragment.this,
								showname, null, null);
			} else if (aType == 1) {
				String showname = mNameView.getText().toString();
				((AddShopActivity) getBaseActivity())
						.showEditStoreNameFragment(
								AddShopConfirmStoreBaseFragment.this, showname, null);
			}
		}
	}

	private void donext() {
		String tStoreNames;
		int tStoreLogoImageID = -1;
		String ccode = null;
		String phonenumber = null;
		// Name resolution: the editor result first. In edit mode, the view text if non-empty, else
		// the store name. In add mode, the view text, which may be empty and then triggers the
		// name dialog.
		if (mEditStoreNames != null) {
			tStoreNames = mEditStoreNames.getName();
		} else if (mStoreBase != null) {
			String setname = mNameView.getText().toString();
			if (setname != null && setname.length() > 0) {
				tStoreNames = setname;
			} else {
				tStoreNames = mStoreBase.getName();
			}
		} else {
			tStoreNames = mNameView.getText().toString();
		}

		// Logo resolution: the picked id, else the store's pic id in edit mode, else -1.
		if (mEditStoreLogoID != -1) {
			tStoreLogoImageID = mEditStoreLogoID;
		} else if (mStoreBase != null) {
			tStoreLogoImageID = mStoreBase.getLogo().getPic_id();
		}

		// A phone counts only when both the code and the number are present; otherwise both stay
		// null.
		if (mCcode != null && mPhoneNumber != null) {
			ccode = mCcode;
			phonenumber = mPhoneNumber;
		}

		// Checks run in a fixed order: logo, then name, then (edit mode only) phone. The first one
		// missing shows its dialog and stops. A logo id of -1 or 2 is treated as no logo.
		if (mStoreBase != null) {
			// 非添加界面
			if (tStoreLogoImageID == -1 || tStoreLogoImageID == 2) {
				// not select store logo
				showNoLogoDialog(tStoreNames);
			} else if (tStoreNames == null || tStoreNames.length() == 0) {
				// not select store names
				showNoNameDialog();
			} else if (ccode == null || phonenumber == null) {
				// not select phone
				showNoPhoneDialog(phonenumber, ccode, tStoreNames,
						tStoreLogoImageID, mStoreBase);
			} else {
				((AddShopActivity) getBaseActivity())
						.editLocationForAddStore(phonenumber, ccode,
								tStoreNames, tStoreLogoImageID, mStoreBase);
			}
		} else {
			// 添加界面
			if (tStoreLogoImageID == -1 || tStoreLogoImageID == 2) {
				// not select store logo
				showNoLogoDialog(tStoreNames);
			} else if (tStoreNames == null || tStoreNames.length() == 0) {
				// not select store names
				showNoNameDialog();
			} else {
				// store logo is ok
				((AddShopActivity) getBaseActivity())
						.showLocationView(
								phonenumber, ccode, tStoreNames, tStoreLogoImageID);
			}
		}
	}

	/**
	 * 显示添加门店时，未选择门店Logo的对话框
	 */
	private void showNoLogoDialog(String aName) {
		// The store name replaces "[storename]" in the message; the single button opens the logo
		// editor before dismissing.
		final String message = getString(R.string.pls_confirm_store_logo)
				.replace("[storename]", aName);
		final VellaniaDialog tDialog = new VellaniaDialog(getBaseActivity());
		tDialog.setVellaniaDialogType(TYPE_VELLANIA_DIALOG.SINGLE_BUTTON);
		tDialog.setVellaniaDialogMessage(message);
		tDialog.setCanceledOnTouchOutside(true);
		tDialog.setOnVellaniaDialogSingleClick(new OnVellaniaDialogSingleClick() {

			@Override
			public void OnClick(Dialog aDialog) {
				gotoEdit(0);
				aDialog.dismiss();
			}
		});
		tDialog.show();
	}

	/**
	 * 显示添加门店时，未填写门店名称的对话框
	 */
	private void showNoNameDialog() {
		final VellaniaDialog tDialog = new VellaniaDialog(getBaseActivity());
		// Its button handler opens the name editor, using the same gotoEdit path as a tap on the
		// name view.
		tDialog.setVellaniaDialogType(TYPE_VELLANIA_DIALOG.NORMAL);
		tDialog.setVellaniaDialogMessage(R.string.pls_confirm_store_name);
		tDialog.setCanceledOnTouchOutside(true);
		tDialog.setOnVellaniaDialogSingleClick(new OnVellaniaDialogSingleClick() {

			@Override
			public void OnClick(Dialog aDialog) {
				gotoEdit(1);
				aDialog.dismiss();
			}
		});
		tDialog.show();
	}

	private void showNoPhoneDialog(final String aPhone, final String aCode,
			final String aName, final int aLogoID, final StoreBase aStoreBase) {
		// Unlike the other prompts, this one lets the user continue without a phone through the
		// left "later" button.
		final String message = getString(R.string.pls_confirm_store_phone)
				.replace("[storename]", aName);
		final VellaniaDialog tDialog = new VellaniaDialog(getBaseActivity());
		tDialog.setVellaniaDialogType(TYPE_VELLANIA_DIALOG.NORMAL);
		tDialog.setVellaniaDialogMessage(message);
		tDialog.setCanceledOnTouchOutside(true);
		tDialog.setLeftString(R.string.pls_confirm_store_phone_later);
		tDialog.setOnVellaniaDialogClick(new OnVellaniaDialogClick() {

			@Override
			public void OnRightClick(Dialog aDialog) {
				// Right button: open the phone editor, which in edit mode may first need no fetch
				// if phones are cached.
				gotoEdit(2);
				aDialog.dismiss();
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				// The later path mirrors donext's success branches with null phone values. With no
				// StoreBase it goes to showLocationView; otherwise it calls LocationUtils directly
				// with the activity's edit-position request code.
				if (aStoreBase == null) {
					((AddShopActivity) getBaseActivity()).showLocationView(aPhone,
							aCode, aName, aLogoID);
				} else {
					LocationUtils.editLocationForAddStore(getBaseActivity(), aPhone, aCode, aName,
							aLogoID, aStoreBase, AddShopActivity.REQUESTCODE_OPEN_EDIT_POSITION);
				}
				aDialog.dismiss();
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				// The back key only closes the dialog and leaves the user on this screen.
				aDialog.dismiss();
			}
		});

		tDialog.show();
	}
}
