package com.midatra.store.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.adapter.SearchSelectDialogAdapter;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnStoreNewIndexListener;
import com.vellania.database.store.OnStoreInfoListener;
import com.vellania.database.store.StoreInfoObserver;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ConsumeInfo;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.StorePhones;
import com.vellania.model.StoreHomePageDetailInfo;
import com.vellania.share.FoodShareUtils;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

/**
 * 店铺主页：先显示 StoreInfoStorage 里缓存的主页数据，再用 ApiStore.storeNewIndex 刷新。
 * StoreMainFragment 铺满全屏（ActionBar 透明地叠在上面），特价、消费、评价几页叠在 ActionBar 下方并进回退栈。
 * extras：storeid（int）、userid（店铺所属用户）、fromsharetype（从哪种分享列表进来）、saved（true 时未收藏就直接走收藏流程）
 */
public class StoreNewMainActivity extends BaseActivity implements OnStoreInfoListener, FragmentManager.OnBackStackChangedListener {
	private static final String TAG = "StoreNewMainActivity";
	private static final int HANDLE_LOADING_STOREINFO_TIMEOUT = 1;
	private static final int HANDLE_REFRESH_LOGO = 2;
	private static final int REQUESTCODE_FAV_STORE = 1;
	private int mStoreID = -1;
	private String mBelong2Userid = null;
	private String mFromShareType = null;
	private boolean mIsAutoSave = false;
	private StoreHomePageDetailInfo mStoreHomePageDetailInfo = null;
	private StoreMainFragment mStoreMainFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mStoreHomePageDetailInfo = (StoreHomePageDetailInfo) savedInstanceState.getSerializable("storeinfo");
		}
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_STORE_DETAIL);
		setContentView(R.layout.store_new_main_activity);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		Intent tIntent = getIntent();
		mStoreID = tIntent.getIntExtra("storeid", -1);
		mBelong2Userid = tIntent.getStringExtra("userid");
		mFromShareType = tIntent.getStringExtra("fromsharetype");
		mIsAutoSave = tIntent.getBooleanExtra("saved", false);
		if (mStoreID == -1) {
			T.showLong(R.string.store_parameters_error);
			finish();
			return;
		}
		if (savedInstanceState != null) {
			mStoreMainFragment = (StoreMainFragment) getSupportFragmentManager().findFragmentById(R.id.store_new_main_content);
			onBackStackChanged();
		} else {
			mStoreHomePageDetailInfo = StoreInfoStorage.getInstance().getStoreDetailInfo(mStoreID, mBelong2Userid);
		}
		if (mStoreHomePageDetailInfo != null) {
			showStoreMainFragment();
		} else {
			showLoadingProgressDialog(R.string.laoding_store_detail);
			sendEmptyMessageDelayed(HANDLE_LOADING_STOREINFO_TIMEOUT, 20000);
		}
		loadStoreInfo();
		StoreInfoObserver.getInstance().addObserver(this);
	}

	private void showStoreMainFragment() {
		getSupportActionBar().setTitle(mStoreHomePageDetailInfo.getStoreBase().getName());
		if (mStoreMainFragment == null) {
			mStoreMainFragment = new StoreMainFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.store_new_main_content, mStoreMainFragment)
					.commitAllowingStateLoss();
		}
	}

	private void refreshStoreMainFragment() {
		if (mStoreMainFragment != null && mStoreMainFragment.getView() != null) {
			mStoreMainFragment.updateStoreInfo();
		}
	}

	private void loadStoreInfo() {
		mCurrentRequestHandle = ApiStore.getInstance().storeNewIndex(this, mStoreID, mBelong2Userid, new OnStoreNewIndexListener() {
			@Override
			public void onSuccess(StoreHomePageDetailInfo aStoreHomePageDetailInfo) {
				removeMessages(HANDLE_LOADING_STOREINFO_TIMEOUT);
				dismissProgressDialog();
				if (aStoreHomePageDetailInfo == null || aStoreHomePageDetailInfo.getStoreBase() == null) {
					onFailure("");
					return;
				}
				mStoreHomePageDetailInfo = aStoreHomePageDetailInfo;
				if (mStoreMainFragment == null) {
					showStoreMainFragment();
				} else {
					refreshStoreMainFragment();
				}
				if (mIsAutoSave && mStoreHomePageDetailInfo.getStoreBase().getIs_add() == 0) {
					mIsAutoSave = false;
					showFavorite(mStoreHomePageDetailInfo.getStoreBase());
				}
			}

			@Override
			public void onFailure(String aResponseCode) {
				removeMessages(HANDLE_LOADING_STOREINFO_TIMEOUT);
				dismissProgressDialog();
				T.showShort(StoreNewMainActivity.this, ErrorCode.getErrorStrResId(StoreNewMainActivity.this, aResponseCode));
				if (mStoreHomePageDetailInfo == null) {
					finish();
				}
			}
		});
	}

	public StoreHomePageDetailInfo getStoreHomePageDetailInfo() {
		return mStoreHomePageDetailInfo;
	}

	private void showSubFragment(BaseFragment aFragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.store_new_main_sub_content, aFragment).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	public void showStoreSpecialFragment() {
		showSubFragment(new StoreSpecialFragment());
	}

	public void showStoreConsumeListFragment() {
		showSubFragment(new StoreConsumeFragment());
	}

	public void showStoreConsumeEditFragment() {
		showSubFragment(new StoreConsumeEditFragment());
	}

	public void showStoreEvaluateFragment() {
		StoreEvaluateFragment tStoreEvaluateFragment = new StoreEvaluateFragment();
		tStoreEvaluateFragment.setData(mStoreHomePageDetailInfo.getStoreBase(), mStoreHomePageDetailInfo.getStoreBase().getSelfstar(),
				mStoreHomePageDetailInfo.getStarContent());
		showSubFragment(tStoreEvaluateFragment);
	}

	/** 子页面叠在主页上时 ActionBar 用实色，回到主页时用主页当前滚动位置的颜色 */
	@Override
	public void onBackStackChanged() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_text_color)));
		} else if (mStoreMainFragment != null && mStoreMainFragment.getView() != null) {
			getSupportActionBar().setBackgroundDrawable(mStoreMainFragment.getTransLateColor());
		}
	}

	public void gotoCallStore() {
		final StorePhones[] tPhones = mStoreHomePageDetailInfo.getStoreBase().getPhone();
		if (tPhones != null && tPhones.length > 0) {
			View tView = View.inflate(this, R.layout.publicdialog, null);
			final Dialog tDialog = new Dialog(this, R.style.dialog);
			tDialog.setContentView(tView);
			((TextView) tView.findViewById(R.id.dialog_title)).setText(R.string.store_call_phone);
			ListView tListView = (ListView) tView.findViewById(R.id.dialog_list);
			tListView.setAdapter(new SearchSelectDialogAdapter(this, tPhones));
			tListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
					tDialog.dismiss();
					String tDial = tPhones[aPosition].getDial();
					PublicFunction.callphone(StoreNewMainActivity.this, null,
							(tDial != null && tDial.length() > 0) ? tDial : tPhones[aPosition].getPhone());
				}
			});
			tDialog.show();
		}
	}

	public void showFavorite(StoreBase aStoreBase) {
		if (mFromShareType == null) {
			StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.STORE_INDEX;
		} else if (mFromShareType.equals(String.valueOf(FoodShareUtils.THESAMECITY_TYPE))) {
			StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.CITY_SHARE_VCARD;
		} else {
			StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.FOOD_SHARE_VCARD;
		}
		StoreUtils.mStoreBelongUserID = mBelong2Userid;
		StoreUtils.gotoConfirmStoreInfo(this, aStoreBase, REQUESTCODE_FAV_STORE);
	}

	public void updateConsumeInfo(ConsumeInfo aConsumeInfo) {
		mStoreHomePageDetailInfo.setConsumeInfo(aConsumeInfo);
		refreshStoreMainFragment();
	}

	public void updateEvlulationInfo(int aStar, int aSelfStar, String aContent) {
		mStoreHomePageDetailInfo.getStoreBase().setStar(aStar);
		mStoreHomePageDetailInfo.getStoreBase().setSelfstar(aSelfStar);
		mStoreHomePageDetailInfo.setStar(aSelfStar);
		mStoreHomePageDetailInfo.setStarContent(aContent);
		refreshStoreMainFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_FAV_STORE && data != null && data.getSerializableExtra("savestorebase") != null) {
			mStoreHomePageDetailInfo.getStoreBase().setIs_add(1);
			refreshStoreMainFragment();
			Intent tIntent = new Intent();
			tIntent.putExtra("isadd", true);
			tIntent.putExtra("storeid", mStoreID);
			setResult(Activity.RESULT_OK, tIntent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mStoreHomePageDetailInfo != null) {
			outState.putSerializable("storeinfo", mStoreHomePageDetailInfo);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onKeyBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onKeyBack() {
		BaseFragment tSubFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.store_new_main_sub_content);
		if (getSupportFragmentManager().getBackStackEntryCount() > 0 && tSubFragment != null) {
			tSubFragment.back();
		} else {
			finish();
		}
	}

	@Override
	protected void onGestureBack() {
		onKeyBack();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == HANDLE_LOADING_STOREINFO_TIMEOUT) {
			dismissProgressDialog();
			T.showLong(R.string.network_error_timeout);
			finish();
		} else if (aMsg.what == HANDLE_REFRESH_LOGO && mStoreMainFragment != null && mStoreMainFragment.getView() != null) {
			mStoreMainFragment.updateStoreLogo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeMessages(HANDLE_LOADING_STOREINFO_TIMEOUT);
		StoreInfoObserver.getInstance().removeObserver(this);
	}

	@Override
	public void OnStoreAvatarChanged(int aID, Pic aAvatar, String aBelong2UserID) {
		if (aID == mStoreID && aAvatar != null && mStoreHomePageDetailInfo != null) {
			mStoreHomePageDetailInfo.getStoreBase().setLogo(aAvatar);
			sendEmptyMessage(HANDLE_REFRESH_LOGO);
		}
	}

	@Override
	public void OnStoreAdd(StoreBase aStoreBase, String aBelong2UserID) {
	}

	@Override
	public void OnMoreStoreAdd(StoreBase[] aStores, String aBelong2UserID) {
	}

	@Override
	public void OnStoreUpdate(StoreBase aStoreBase, String aBelong2UserID) {
	}

	@Override
	public void OnStoreRemove(int aID, String aBelong2UserID) {
	}

	@Override
	public void OnStoreStayChanged(int aID, boolean isstay, String aBelong2UserID) {
	}

	@Override
	public void OnStoreNameChanged(int aID, String aName, String aNamePinyin, String aBelong2UserID) {
	}

	@Override
	public void OnStoreStarChanged(int aID, int aSubType, int aCount, String aBelong2UserID) {
	}

	@Override
	public void OnStoreDefaultPhoneChanged(int aID, StorePhones[] aPhones, String aBelong2UserID) {
	}

	@Override
	public void OnStoreLocationChanged(int aID, GpsLocation aLocation, String aBelong2UserID) {
	}
}
