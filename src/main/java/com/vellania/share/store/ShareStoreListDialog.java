/*
 * Shows a dialog listing stores and lets the user favorite them in one step, with the single
 * button labelled by how many stores are listed and whether any is still unfavorited. setStoreInfo
 * fills a list that onCreate hands to the adapter. The adapter keeps that same ArrayList, so later
 * setStoreInfo calls change the adapter's counts directly. On the button, a single unfavorited
 * store goes to the confirm screen, while several selected stores go out in one favorite request
 * whose success marks them favorited and shows a summary toast.
 */
package com.vellania.share.store;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnFavFromListPhoneListener;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;

/**
 * 店铺列表对话框
 * 
 */
public class ShareStoreListDialog extends VellaniaDialog implements
		VellaniaDialog.OnVellaniaDialogSingleClick, AdapterView.OnItemClickListener {
	private final String TAG = "ShareStoreListDialog";
	private ShareStoreListAdapter mShareStoreListAdapter = null;
	private ArrayList<StoreBase> mStoreBaseList = new ArrayList<StoreBase>();
	private ListView mStoreListView = null;
	/**
	 * Used for navigation and to host the loading indicator; the two helpers below do nothing when
	 * it is null.
	 */
	private BaseFragment mBaseFragment = null;

	/**
	 * Sent unchanged with the favorite request.
	 */
	private String mListID = null;

	public ShareStoreListDialog(BaseFragment context) {
		super(context.getActivity());
		mBaseFragment = context;
		if (mShareStoreListAdapter == null) {
			mShareStoreListAdapter = new ShareStoreListAdapter();
		}
		mStoreListView = (ListView) View.inflate(getContext(),
				R.layout.share_store_list_dialog_layout, null);
		mStoreListView.setDividerHeight(0);
		mStoreListView.setAdapter(mShareStoreListAdapter);
		mStoreListView.setOnItemClickListener(this);
		mStoreListView.setScrollBarSize(0);
		setVellaniaDialogListView(mStoreListView);
		setVellaniaDialogType(TYPE_VELLANIA_DIALOG.SINGLE_BUTTON);
		setOnVellaniaDialogSingleClick(this);
	}

	public void setStoreInfo(ArrayList<StoreBase> aStoreBaseList, String aListID) {
		mStoreBaseList.clear();
		mListID = aListID;
		mStoreBaseList.addAll(aStoreBaseList);
		// More than two stores caps the list at 300dp so the dialog scrolls instead of growing;
		// two or fewer use the layout's natural height.
		if (mStoreBaseList.size() > 2) {
			setVellaniaDialogListView(mStoreListView,
					(int) PublicFunction.dip2px(getContext(), 300));
		} else {
			setVellaniaDialogListView(mStoreListView);
		}
		refreshButtonStr();
	}

	public void setStoreInfo(StoreBase aStoreBase, String aListID) {
		mListID = aListID;
		mStoreBaseList.clear();
		mStoreBaseList.add(aStoreBase);
		setVellaniaDialogListView(mStoreListView);
		refreshButtonStr();
	}

	/**
	 * Picks the label from two tests: whether any store is unfavorited, then whether there is more
	 * than one store. For example, three stores with one unfavorited give
	 * store_list_more_not_faved, and one favorited store gives store_list_one_faved.
	 */
	private void refreshButtonStr() {
		if (mShareStoreListAdapter.getUnFavStoreCount() > 0) {
			if (mShareStoreListAdapter.getCount() > 1) {
				setSingleButtonString(R.string.store_list_more_not_faved);
			} else {
				setSingleButtonString(R.string.store_list_one_not_faved);
			}
		} else {
			if (mShareStoreListAdapter.getCount() > 1) {
				setSingleButtonString(R.string.store_list_more_faved);
			} else {
				setSingleButtonString(R.string.store_list_one_faved);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before the first setData the adapter has no list and reports zero counts, so the label
		// chosen in setStoreInfo is worked out again here.
		mShareStoreListAdapter.setData(mStoreBaseList);
		refreshButtonStr();
	}

	@Override
	public void OnClick(Dialog aDialog) {
		// In the one-store case the adapter hides the checkbox, so the button acts on that store
		// itself. The static StoreUtils source and owner fields are set before
		// gotoConfirmStoreInfo is called.
		if (mShareStoreListAdapter.getCount() == 1) {
			if (mShareStoreListAdapter.getUnFavStoreCount() == 1) {
				// 保存店铺来源
				StatiticsUtils.tongji("ShareStoreListDialog", StatiticsUtils.STORE_LIST_ADD_STORE);
				StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.STORE_LIST;
				StoreUtils.mStoreBelongUserID = mStoreBaseList.get(0)
						.getBelongUserid();
				StoreUtils.gotoConfirmStoreInfo(mBaseFragment,
						mStoreBaseList.get(0));
				this.dismiss();
			} else {
				this.dismiss();
			}
		} else {
			// With several stores, an empty selection just closes the dialog; otherwise the dialog
			// stays open until the request finishes.
			if (mShareStoreListAdapter.getSelectStoreCount() == 0) {
				this.dismiss();
			} else {
				gotoFavSelectedStore();
				StatiticsUtils.tongji("ShareStoreListDialog", StatiticsUtils.STORE_LIST_ADD_STORE);
			}
		}
	}

	/**
	 * Sends the selected ids as a JSON array string. The loading indicator shown here is hidden on
	 * both success and failure.
	 */
	private void gotoFavSelectedStore() {
		showLoadingProgressDialog(R.string.waiting);
		String storeids = mShareStoreListAdapter.getSelectStoreIDs();
		ApiStore.getInstance().favorite_fromrank(getContext(), storeids,
				mListID, new OnFavFromListPhoneListener() {

					@Override
					public void onSuccess(StoreBase[] aStoreBase,
							ShareBase[] aShareBase) {
						StoreInfoStorage.getInstance().setStoreInfo(
								aStoreBase, PublicFunction.getUserId());
						ShareInfoStorage.getInstance().setShareInfo(
								5, aShareBase,
								PublicFunction.getUserId());

						// Marks local entries favorited by matching ids. These are the same
						// objects the adapter draws, so their rows would switch to the favorited
						// label.
						for (StoreBase t : mStoreBaseList) {
							for (StoreBase t2 : aStoreBase) {
								if (t.getId() == t2.getId()) {
									t.setIs_add(1);
								}
							}
						}
						// Builds the toast text; for two returned stores named A and B, [count]
						// becomes 2 and [stores] becomes A,B. No toast appears when no names were
						// returned.
						int count = 0;
						if (aStoreBase != null) {
							count = aStoreBase.length;
						}
						String storestr = null;
						for (StoreBase t : aStoreBase) {
							if (storestr == null) {
								storestr = t.getName();
							} else {
								storestr = storestr + "," + t.getName();
							}
						}
						if (storestr != null) {
							String message = getContext().getString(
									R.string.store_list_fav_finish)
									.replace("[count]", String.valueOf(count))
									.replace("[stores]", storestr);
							T.showLong(message);
						}
						dismissProgressDialog();
						dismiss();
					}

					// On failure the dialog stays open with its selection intact, so the button
					// can be pressed again.
					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(ErrorCode.getErrorStrResId(getContext(),
								aResponseCode));
						dismissProgressDialog();
					}
				});
	}

	public void showLoadingProgressDialog(int msg) {
		if (mBaseFragment != null) {
			mBaseFragment.showLoadingProgressDialog(msg);
		}
	}

	public void dismissProgressDialog() {
		if (mBaseFragment != null) {
			mBaseFragment.dismissProgressDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggling is left to the adapter, which ignores favorited rows.
		if (mShareStoreListAdapter != null) {
			mShareStoreListAdapter.setClickItem(position);
		}
	}
}
