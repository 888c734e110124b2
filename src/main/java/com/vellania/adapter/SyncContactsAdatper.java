/*
 * Shows a list of stores, one row per store, and each row's look depends on a sync mode. Each row
 * reuses or inflates a layout, fills one store card view, and shows either a selection checkbox or
 * an action button. setData and setSelectStore both redraw the list, but setSyncMode does not, so
 * a mode change appears only on the next refresh. A click on the action button finds the row's
 * store in the view tag and passes it, with the owning fragment, to the recommend helper.
 */
package com.vellania.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.midatra.store.recommend.RecommendUtils;
import com.vellania.model.StoreBase;
import com.vellania.synccontact.SyncContactUtils.SYNCMODE;
import com.vellania.synccontact.SyncStoresFragment;

import java.util.List;

public class SyncContactsAdatper extends BaseAdapter implements OnClickListener {
	private List<StoreBase> mStore = null;
	/**
	 * The selection is only read here, never changed. A null list counts as nothing selected.
	 */
	private List<StoreBase> mSelectedStore = null;
	/**
	 * REGISTER is the default, so rows show checkboxes until another mode is set.
	 */
	private SYNCMODE mMatchMode = SYNCMODE.REGISTER;
	private SyncStoresFragment mSyncStoresFragment = null;

	public SyncContactsAdatper(SyncStoresFragment aSyncStoresFragment) {
		mSyncStoresFragment = aSyncStoresFragment;
	}

	public void setSyncMode(SYNCMODE aMatchMode) {
		mMatchMode = aMatchMode;
	}

	public void setData(List<StoreBase> aStore) {
		mStore = aStore;
		notifyDataSetChanged();
	}

	public void setSelectStore(List<StoreBase> aSelectedStoreBase) {
		mSelectedStore = aSelectedStoreBase;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStore != null ? mStore.size() : 0;
	}

	@Override
	public StoreBase getItem(int position) {
		// Returns null rather than throwing when there is no data or the position is out of range.
		// For example, position 3 on a list of size 3 gives null.
		return mStore != null && position < mStore.size() && position >= 0 ? mStore
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not stay with a store when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.sync_contacts_listitem, null);
		}

		RelativeLayout mainview = (RelativeLayout) convertView
				.findViewById(R.id.sync_store_listitem_main);
		CheckBox selectstatus = (CheckBox) convertView
				.findViewById(R.id.sync_contact_listitem_checkbox);
		TextView action = (TextView) convertView
				.findViewById(R.id.sync_store_listitem_action);

		StoreBase item = mStore.get(position);
		// The card view is added only the first time a row is built. Recycled rows update their
		// first child in place, so a row never holds two cards.
		if (mainview.getChildCount() == 0) {
			View storeVcard = StoreUtils.getStoreVcardView(
					parent.getContext(), item, false);
			mainview.addView(storeVcard);
		} else {
			StoreUtils.updateStoreVcardView(mainview.getChildAt(0), item);
		}

		if (mMatchMode == SYNCMODE.REGISTER) {
			action.setVisibility(View.GONE);
			selectstatus.setVisibility(View.VISIBLE);
			// The checked state is set on every bind because rows are recycled, and a stale state
			// would otherwise carry over. Membership uses contains, which compares with StoreBase
			// equality.
			selectstatus.setChecked(mSelectedStore != null	&& mSelectedStore.contains(item) ? true : false);
		} else if (mMatchMode == SYNCMODE.REGISTER_NOFRIEND) {
			action.setVisibility(View.GONE);
			selectstatus.setVisibility(View.GONE);
		} else if (mMatchMode == SYNCMODE.NOFRIEND) {
			action.setVisibility(View.GONE);
			selectstatus.setVisibility(View.GONE);
		} else if (mMatchMode == SYNCMODE.HAVEFRIEND) {
			action.setVisibility(View.VISIBLE);
			// The tag holds the store so that the one shared listener knows which row was clicked.
			action.setTag(item);
			action.setOnClickListener(this);
			selectstatus.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag was set in the HAVEFRIEND branch of getView, which is the only branch that makes
		// the action button visible.
		StoreBase item = (StoreBase) v.getTag();
		RecommendUtils.recommend2Friends(mSyncStoresFragment, item);
	}
}
