/*
 * Backs a list of stores in a selection dialog, drawing each one as a store card with either a
 * checkbox or a favorited label. setData takes a store list by reference and preselects every
 * entry whose is_add is 0. setClickItem toggles those entries, and getSelectStoreIDs turns the
 * current picks into a request parameter. Entries with is_add 1 can never be selected.
 */
package com.vellania.share.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.model.StoreBase;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShareStoreListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the caller later makes to this list or its
	 * StoreBase objects show up on the next redraw.
	 */
	private ArrayList<StoreBase> mStoreBaseList = null;
	/**
	 * A subset of the list that starts as every entry with is_add 0; membership checks go through
	 * StoreBase.equals.
	 */
	private ArrayList<StoreBase> mStoreSelectedList = new ArrayList<StoreBase>();

	public ShareStoreListAdapter() {
		super();
	}

	public void setData(ArrayList<StoreBase> aStoreBaseList) {
		mStoreBaseList = aStoreBaseList;
		mStoreSelectedList.clear();
		if (mStoreBaseList != null && mStoreBaseList.size() > 0) {
			for (StoreBase t : mStoreBaseList) {
				if (t.getIs_add() == 0) {
					mStoreSelectedList.add(t);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStoreBaseList != null ? mStoreBaseList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public int getUnFavStoreCount() {
		int ret = 0;
		if (mStoreBaseList != null) {
			for (StoreBase t : mStoreBaseList) {
				if (t.getIs_add() == 0) {
					ret = ret + 1;
				}
			}
			return ret;
		} else {
			return 0;
		}
	}

	public int getSelectStoreCount() {
		return mStoreSelectedList != null ? mStoreSelectedList.size() : 0;
	}

	/**
	 * Builds a JSON array of the selected ids in selection order, so picks with ids 3 then 7 give
	 * "[3,7]". Returns null rather than "[]" when nothing is selected.
	 */
	public String getSelectStoreIDs() {
		String ret = null;
		if (mStoreSelectedList != null && mStoreSelectedList.size() > 0) {
			JSONArray tJsonArray = new JSONArray();
			for (StoreBase t : mStoreSelectedList) {
				tJsonArray.put(t.getId());
			}
			ret = tJsonArray.toString();
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Out-of-range positions and is_add 1 entries are ignored, so only unfavorited stores toggle
	 * and cause a redraw.
	 */
	public void setClickItem(int position) {
		if (mStoreBaseList != null && position >= 0
				&& position < mStoreBaseList.size()) {
			StoreBase item = mStoreBaseList.get(position);
			if (item.getIs_add() == 0) {
				if (mStoreSelectedList.contains(item)) {
					mStoreSelectedList.remove(item);
				} else {
					mStoreSelectedList.add(item);
				}
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.share_store_dialog_list_item, null);
		}
		StoreBase item = mStoreBaseList.get(position);
		RelativeLayout mainview = (RelativeLayout) convertView
				.findViewById(R.id.base_listitem_main);
		CheckBox selectCheckbox = (CheckBox) convertView
				.findViewById(R.id.store_listitem_checkbox);
		TextView favedview = (TextView) convertView
				.findViewById(R.id.store_listitem_faved);
		// The card view is built once per recycled row and updated in place after that, so the
		// card must stay the main layout's first child.
		if (mainview.getChildCount() == 0) {
			View storeVcard = StoreUtils.getStoreVcardView(parent.getContext(),
					item, true);
			mainview.addView(storeVcard);
		} else {
			StoreUtils.updateStoreVcardView(mainview.getChildAt(0), item);
		}
		// A one-store list shows neither a checkbox nor a favorited label, because the dialog's
		// button acts on that store directly.
		if (getCount() == 1) {
			favedview.setVisibility(View.GONE);
			selectCheckbox.setVisibility(View.GONE);
		} else {
			if (item.getIs_add() == 1) {
				favedview.setVisibility(View.VISIBLE);
				selectCheckbox.setVisibility(View.GONE);
			} else {
				favedview.setVisibility(View.GONE);
				selectCheckbox.setVisibility(View.VISIBLE);
				selectCheckbox.setChecked(mStoreSelectedList.contains(item));
			}
		}
		return convertView;
	}
}
