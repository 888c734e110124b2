/*
 * Shows the user's stored store-change notices and lets them accept or ignore each one. Accepting
 * copies the notice's new value (logo, name, location or default phone) into the local store
 * record for the current user. Each handled notice is then removed from notice storage and from
 * the adapter, and the decision is reported to the server through acceptChange. The adapter
 * reports row actions back through StoreChangeAdapterListener, which onCreate registers before any
 * data is set. The menu's clear action wipes every stored notice after a confirmation dialog.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.adapter.StoreChangeAdapter;
import com.vellania.adapter.StoreChangeAdapterListener;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnManageNoticeListener;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.database.store.StoreNoticeInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.GpsLocation;
import com.vellania.model.StoreNotice;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class StoreChangeNotificationActivity extends BaseActivity implements
		StoreChangeAdapterListener {

	/**
	 * Loaded once in onCreate and set to null by clearData and onDestroy; accept and ignore update
	 * storage and the adapter but leave this array as loaded.
	 */
	private StoreNotice[] lists;
	private StoreChangeAdapter mStoreChangeAdapter;
	private String TAG = StoreChangeNotificationActivity.class.getSimpleName();
	private ListView mNotifyListView = null;
	private View mEmptyView = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_MODIFY_NOTICE);
		setContentView(R.layout.storechangenotif);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.storechange);
		mNotifyListView = (ListView) findViewById(R.id.store_change_list);
		mEmptyView = findViewById(R.id.nodata);
		mStoreChangeAdapter = new StoreChangeAdapter(this);
		mStoreChangeAdapter.setOnStoreChangeAdapterListener(this);
		// Read status is cleared before the notices are read, so the fetch in the next line runs
		// after it.
		StoreNoticeInfoStorage.getInstance().clearReadStatus();
		lists = StoreNoticeInfoStorage.getInstance().getStoreNotices(0, 100);
		mNotifyListView.setAdapter(mStoreChangeAdapter);
		// When storage returns null or no notices, the empty view is shown and registered, so
		// ListView displays it instead of the list while the adapter has no items.
		if (lists != null && lists.length > 0) {
			mStoreChangeAdapter.setData(lists);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mNotifyListView.setEmptyView(mEmptyView);
		}

	}

	/**
	 * Applies the notice's new location to the local store record, then removes the notice and
	 * reports acceptance, the same sequence the other edit methods use.
	 */
	private void editStorelocation(StoreNotice store) {
		StoreInfoStorage.getInstance().editStoreLocation(store.getStore_id(),
				store.get_new().getLocation(), PublicFunction.getUserId());
		StoreNoticeInfoStorage.getInstance().delStoreNotice(store);
		mStoreChangeAdapter.deleteStoreNotice(store);
		acceptChange(store.getNotice_id(), true);
	}

	private void editStorePhonenumber(StoreNotice store) {
		// Only the first number of the new phone array becomes the default; with an empty array
		// nothing happens, so the notice stays in storage and in the list and nothing is sent to
		// the server.
		if (store.get_new().getPhone().length > 0) {
			StoreInfoStorage.getInstance().setStoreDefaultPhone(
					store.getStore_id(), PublicFunction.getUserId(),
					store.get_new().getPhone()[0]);
			StoreNoticeInfoStorage.getInstance().delStoreNotice(store);
			mStoreChangeAdapter.deleteStoreNotice(store);
			acceptChange(store.getNotice_id(), true);
		}
	}

	/**
	 * Sends the accept flag for the notice id; the progress dialog is dismissed in both callbacks.
	 * On failure the response code is mapped to an error string resource, but the local deletion
	 * already done by the caller is not undone.
	 */
	private void acceptChange(int aNoticeID, boolean aAccept) {
		showLoadingProgressDialog(R.string.uploaddata);
		ApiStore.getInstance().manageNotice(this, aNoticeID, aAccept,
				new OnManageNoticeListener() {

					@Override
					public void onSuccess() {
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("acceptChange", "onFailure:" + aResponseCode);
						dismissProgressDialog();
						T.showShort(StoreChangeNotificationActivity.this,
								ErrorCode.getErrorStrResId(
										StoreChangeNotificationActivity.this,
										aResponseCode));
					}
				});
	}

	private void editname(StoreNotice store) {
		// The new name is stored together with its pinyin field from the same notice.
		StoreInfoStorage.getInstance().editStoreName(store.getStore_id(),
				store.get_new().getName(), store.get_new().getName_pinyin(),
				PublicFunction.getUserId());
		StoreNoticeInfoStorage.getInstance().delStoreNotice(store);
		mStoreChangeAdapter.deleteStoreNotice(store);
		acceptChange(store.getNotice_id(), true);
	}

	private void editLogo(StoreNotice store) {
		StoreInfoStorage.getInstance().editStoreLogo(store.getStore_id(),
				store.get_new().getLogo(), PublicFunction.getUserId());
		StoreNoticeInfoStorage.getInstance().delStoreNotice(store);
		mStoreChangeAdapter.deleteStoreNotice(store);
		acceptChange(store.getNotice_id(), true);
	}

	private void setTopRightEnable(boolean aEnable) {
	}

	/**
	 * Returns true for the home and clear items handled here; any other item's result comes from
	 * the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.atme_menu_clear) {
			clearData();
		} else
			flag = super.onOptionsItemSelected(item);
		return flag;
	}

	private void clearData() {
		// The right button wipes notices from storage, the adapter and the loaded array and
		// registers the empty view; the left button and the back key only close the dialog.
		showVellaniaDialog(StoreChangeNotificationActivity.this,
				getString(R.string.prompt), getString(R.string.delete_all),
				new VellaniaDialog.OnVellaniaDialogClick() {
					@Override
					public void OnRightClick(Dialog aDialog) {
						StoreNoticeInfoStorage.getInstance().clearAllData();
						mStoreChangeAdapter.clear();
						lists = null;
						setTopRightEnable(false);
						mNotifyListView.setEmptyView(mEmptyView);
						aDialog.cancel();
					}

					@Override
					public void OnLeftClick(Dialog aDialog) {
						aDialog.cancel();
					}

					@Override
					public void OnBackKeyClick(Dialog aDialog) {
						aDialog.cancel();
					}
				});
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onHandleMessage(Message msg) {
	}

	@Override
	protected void onGestureBack() {
		finish();
	}

	@Override
	public void onAuthorClick(String aUserID) {
		UserProfileUtils.showUserProfile(this, aUserID);
	}

	@Override
	public void onStoreClick(StoreNotice aStoreNotice) {
		// Opens the store detail with the store id and the user id of the notice's author.
		StoreUtils.showStoreDetailView(this, aStoreNotice.getStore_id(),
				aStoreNotice.getAuthor().getUser_id());
	}

	@Override
	public void onStoreChangeIgnore(StoreNotice aStoreNotice) {
		// Ignoring removes the notice exactly as accepting does but reports false to the server
		// and leaves the store record unchanged.
		StoreNoticeInfoStorage.getInstance().delStoreNotice(aStoreNotice);
		mStoreChangeAdapter.deleteStoreNotice(aStoreNotice);
		acceptChange(aStoreNotice.getNotice_id(), false);
		if (lists != null && lists.length == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mNotifyListView.setEmptyView(mEmptyView);
			setTopRightEnable(false);
		}
	}

	@Override
	public void onStoreChangeAccept(StoreNotice aStoreNotice) {
		// Dispatches on the change type; a notice of any other type is left in place and nothing
		// is sent.
		if (aStoreNotice.getType() == StoreNotice.StoreChangeType.AVATAR) {
			editLogo(aStoreNotice);
		} else if (aStoreNotice.getType() == StoreNotice.StoreChangeType.NAME) {
			editname(aStoreNotice);
		} else if (aStoreNotice.getType() == StoreNotice.StoreChangeType.LOCATION) {
			editStorelocation(aStoreNotice);
		} else if (aStoreNotice.getType() == StoreNotice.StoreChangeType.PHONENUMBER) {
			editStorePhonenumber(aStoreNotice);
		}

		if (lists != null && lists.length == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mNotifyListView.setEmptyView(mEmptyView);
			setTopRightEnable(false);
		}

	}

	@Override
	public void onStoreLocationClick(String aLocationName, GpsLocation aLocation) {
		PublicFunction.showMapView(this, aLocationName, aLocation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TAG = null;
		mStoreChangeAdapter = null;
		lists = null;
		mNotifyListView = null;
		mEmptyView = null;
	}

	@Override
	public void onDataClear() {
		mEmptyView.setVisibility(View.VISIBLE);
		mNotifyListView.setEmptyView(mEmptyView);
		setTopRightEnable(false);
	}

}
