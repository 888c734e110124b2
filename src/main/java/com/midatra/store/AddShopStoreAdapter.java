/*
 * A list adapter that renders each StoreNear as a row with a store card, its distance and a
 * button. The button is disabled for stores already added; otherwise a tap forwards the store to
 * an AddShopStoreAdapterListener. Rows are recycled, so every per-row setting is reapplied each
 * time getView runs.
 */
package com.midatra.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.model.StoreNear;
import com.vellania.util.PublicFunction;

public class AddShopStoreAdapter extends BaseAdapter {
	private StoreNear[] mStore;
	private AddShopStoreAdapterListener mAddShopNeaybyAdapterListener=null;
	/**
	 * One listener is shared by all rows. It finds its store through the button tag set in getView
	 * and does nothing until a listener is registered.
	 */
	View.OnClickListener mClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mAddShopNeaybyAdapterListener != null) {
				StoreNear item = (StoreNear)v.getTag();
				mAddShopNeaybyAdapterListener.onUseThis(item.getStore());
			}
		}
	};
	public void setData(StoreNear[] aStore) {
		mStore = aStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStore != null ? mStore.length : 0;
	}

	@Override
	public StoreNear getItem(int position) {
		// Missing data or an out-of-range position yields null rather than an exception.
		return mStore != null && position < mStore.length && position >= 0 ? mStore[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setAddShopStoreAdapterListener(AddShopStoreAdapterListener aAddShopNeaybyAdapterListener) {
		mAddShopNeaybyAdapterListener = aAddShopNeaybyAdapterListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.addshop_store_listitem, null);
		}
		TextView distance = (TextView) convertView
				.findViewById(R.id.store_distance);
		RelativeLayout  mainview = (RelativeLayout ) convertView
				.findViewById(R.id.add_store_listitem_main);
		TextView usethis = (TextView) convertView
				.findViewById(R.id.store_use_this);
		// This indexes mStore directly. That works only because getCount reports 0 while mStore is
		// null, so the list never asks for a row then.
		StoreNear item = mStore[position];
		convertView.setTag(item);

		// A freshly inflated row has an empty container and gets a new store card. A recycled row
		// already holds one at index 0, which is updated in place instead of adding a second card.
		if(mainview.getChildCount()==0){
			View  aView=StoreUtils.getStoreVcardNoTagView(parent.getContext(),item.getStore(), true);
			mainview.addView(aView);
		}else{
			StoreUtils.updateStoreVcardNoTagView(mainview.getChildAt(0),item.getStore());
		}
		// Distance arrives as a string and is converted to an int before formatting.
		String distanceshow=PublicFunction.formatDistance(PublicFunction.String2int(item.getDistance()));
		distance.setText(distanceshow);
		// Both branches set the enabled state and the text, because a recycled row may carry the
		// opposite state from its previous store.
		if (item.getStore().getIs_add() == 1) {
			usethis.setEnabled(false);
			usethis.setText(R.string.recommend_store_faved);
		} else {
			usethis.setEnabled(true);
			usethis.setTag(item);
			usethis.setText(R.string.addshop_usethis);
			usethis.setOnClickListener(mClick);
		}
		return convertView;
	}
}
