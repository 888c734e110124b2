/*
 * Lists StoreNames entries, each with its name, an editer label followed by the author's name, and
 * a check icon on the one selected row. Rows are inflated from the fragment's activity and reuse a
 * view holder kept in the row tag.
 */
package com.vellania.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.emoji.EmojiTextView;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreNames;

public class EditShopNameAdapter extends BaseAdapter {
	private BaseFragment mBaseFragment;

	private StoreNames[] list = null;
	/**
	 * -1 selects no row; any index outside the list likewise shows no check.
	 */
	private int mSelectedIndex = -1;
	public EditShopNameAdapter(BaseFragment aBaseFragment) {
		mBaseFragment = aBaseFragment;
	}

	/**
	 * A null array makes getCount return 0, which empties the list.
	 */
	public void clearData(){
		list = null;
		notifyDataSetChanged();
	}
	public void setStoreNames(StoreNames[] list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws so the check moves to the new row at once.
	 */
	public void setSelectedIndex(int aIndex){
		mSelectedIndex = aIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			// Needs the fragment to be attached, since inflation uses its activity.
			convertView = View.inflate(mBaseFragment.getActivity(), R.layout.editshopnamelistitem, null);
			holder = new viewHolder();
			holder.shopname = (EmojiTextView) convertView.findViewById(R.id.store_name);
			holder.Editer = (TextView) convertView.findViewById(R.id.store_name_editer);
			holder.check = (ImageView) convertView.findViewById(R.id.store_name_select);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.shopname.setEmojiText(list[position].getName());
		holder.Editer.setText(mBaseFragment.getString(R.string.editer)+list[position].getAuthor().getName());
		// Set on every bind so a recycled row never keeps an old check.
		holder.check.setVisibility(mSelectedIndex == position ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class viewHolder {
		EmojiTextView shopname;
		TextView Editer;
		ImageView check;
	}
}
