/*
 * Shows an array of stores as rows, each holding one store card view built by StoreUtils inside a
 * container, with a background chosen by the row's position in the list. setData replaces the
 * array and redraws, and the scroll callbacks do nothing.
 */
package com.midatra.friend.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.midatra.store.homepage.StoreBaseAdapter;
import com.vellania.model.StoreBase;

public class FriendStoreAdapter extends StoreBaseAdapter {
	private StoreBase[] mStoreBases = null;

	public void setData(StoreBase[] aStoreBases) {
		this.mStoreBases = aStoreBases;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mStoreBases != null ? mStoreBases.length : 0;
	}

	public StoreBase getItem(int position) {
		return mStoreBases != null ? mStoreBases[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.profile_store_listitem_view,
					null);
		}
		TextView allcount = (TextView) convertView
				.findViewById(R.id.friend_store_listitem_allcount);

		StoreBase item = mStoreBases[position];

		RelativeLayout mainview = (RelativeLayout) convertView.findViewById(R.id.friend_store_listitem_main);
		// A fresh row has an empty container, so the card is created only once per row view; a
		// recycled row already holds one and is just updated with the new store.
		if(mainview.getChildCount() == 0){
			View storeVcard = StoreUtils.getStoreVcardView(parent.getContext(), item, false);
			mainview.addView(storeVcard);
		}else{
			StoreUtils.updateStoreVcardView(mainview.getChildAt(0), item);
		}

		
		convertView.setTag(item);

		// The first row gets the top background, the last row the bottom one and all others the
		// middle one, so a list with a single item gets only the top one. The count label is
		// hidden in every case.
		if (position == 0) {
			allcount.setVisibility(View.GONE);
			mainview.setBackgroundResource(R.drawable.cate_circle_share_show_bg_title);
		} else if (position == (getCount() - 1)) {
			allcount.setVisibility(View.GONE);
			mainview.setBackgroundResource(R.drawable.cate_circle_share_show_bg_bottom);
		} else {
			mainview.setBackgroundResource(R.drawable.cate_circle_share_show_bg_middle);
			allcount.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
