/*
 * Feeds a list of map places where row 0 is always the current position given to setData, titled
 * with the location_store string, and the rows after it are the supplied search results. One row
 * at a time is selected: its index is kept here, shown as a check icon, and read back through
 * getSelectedItem. Rows reuse their views through a holder stored in the view tag.
 */
package com.vellania.location;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.midatra.main.R;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationAdapter extends BaseAdapter implements View.OnClickListener {
	private List<PoiItem> mPoiItems = new ArrayList<PoiItem>();
	/**
	 * -1 means nothing selected; setData resets it to 0, while clear() leaves it as is, so
	 * getSelectedItem then returns null through getItem's bounds check.
	 */
	private int mSelectedIndex = -1;
	private LocationUtils.SELECTLOCATIONMODE mMode = LocationUtils.SELECTLOCATIONMODE.ADDSTORE;
	private SelectLocationAdapterListener mSelectLocationAdapterListener = null;
	public void setData(List<PoiItem> aPoiItems, PoiItem aCurrentPosition) {
		mPoiItems.clear();
		// The current position goes first and must be non-null, since getView reads its fields.
		mPoiItems.add(aCurrentPosition);
		if (aPoiItems != null) {
			mPoiItems.addAll(aPoiItems);
		}
		mSelectedIndex = 0;
		notifyDataSetChanged();
	}
	
	public void clear() {
		mPoiItems.clear();
		notifyDataSetChanged();
	}
	
	public void setMode(LocationUtils.SELECTLOCATIONMODE aMode) {
		mMode = aMode;
	}
	
	/**
	 * No bounds check: an index past the end shows no check mark and makes getSelectedItem return
	 * null.
	 */
	public void setCheck(int aIndex) {
		mSelectedIndex = aIndex;
		notifyDataSetChanged();
	}

	public PoiItem getSelectedItem() {
		return getItem(mSelectedIndex);
	}
	
	public int getSelectedIndex() {
		return mSelectedIndex;
	}
	
	@Override
	public int getCount() {
		return mPoiItems != null ? mPoiItems.size() : 0;
	}

	@Override
	public PoiItem getItem(int position) {
		// Returns null for -1 or any position past the end instead of throwing.
		return mPoiItems != null && position >= 0 && position < mPoiItems.size() ? mPoiItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever setData replaces the list.
		return position;
	}

	/**
	 * viewholder
	 */
	class viewHolder {
		/**
		 * Cached row views so a recycled row skips the findViewById lookups.
		 */
		TextView title;
		TextView detail;
		ImageView selected;
		TextView remark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.select_location_itemview, null);
			holder = new viewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.add_shop_location_title);
			holder.detail = (TextView)convertView.findViewById(R.id.add_shop_location_detail);
			holder.selected = (ImageView)convertView.findViewById(R.id.add_shop_location_selected);
			holder.remark = (TextView)convertView.findViewById(R.id.add_shop_location_remark);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder)convertView.getTag();
		}
		PoiItem tPoiItem = mPoiItems.get(position);
		// Row 0 shows a fixed resource title instead of the place's own title.
		holder.title.setText(position == 0 ? parent.getContext().getString(R.string.location_store) : tPoiItem.getTitle());
		// Province, city, district and snippet are joined with no separator.
		holder.detail.setText(new StringBuilder().append(tPoiItem.getProvinceName()).append(tPoiItem.getCityName()).append(tPoiItem.getAdName()).append(tPoiItem.getSnippet()).toString());
		holder.selected.setVisibility(mSelectedIndex == position ? View.VISIBLE : View.GONE);
		if (mMode == LocationUtils.SELECTLOCATIONMODE.ADDSTORE) {
			holder.remark.setVisibility(View.GONE);
		} else {
			holder.remark.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_shop_location_remark) {
			// Expects the clicked remark view to carry its row position as an Integer tag.
			int pos = (Integer)(v.getTag());
			if (mSelectLocationAdapterListener != null) {
				mSelectLocationAdapterListener.onRemarkClick(pos);
			}
		}
	}

	/**
	 * May be null, in which case remark clicks are ignored.
	 */
	public void setSelectLocationAdapterListener(SelectLocationAdapterListener aSelectLocationAdapterListener) {
		mSelectLocationAdapterListener = aSelectLocationAdapterListener;
	}

}
