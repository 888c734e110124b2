/*
 * Lists AMap input Tips, one row per tip, showing each tip's name and district in
 * search_location_itemview. setData and clear replace the list and refresh it, and a null list
 * counts as empty.
 */
package com.vellania.radar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.midatra.main.R;

import java.util.List;

public class SearchLocationAdapter extends BaseAdapter{

	private List<Tip> mTips = null;
	
	public void setData(List<Tip> aTips){
		mTips = aTips;
		notifyDataSetChanged();
	}
	
	public void clear(){
		mTips = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTips != null ? mTips.size() : 0;
	}

	@Override
	public Tip getItem(int position) {
		return mTips != null && position >=0 && position < mTips.size()?
				mTips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, or 0 when it is out of range.
		return mTips == null || position < 0 || position >= mTips.size()? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(parent.getContext(), R.layout.search_location_itemview, null);
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.location_name);
		TextView addresss = (TextView) convertView.findViewById(R.id.location_address_tips);
		
		// The list is read directly, so this relies on it being non-null for any position that
		// getCount reported.
		final Tip tTip = mTips.get(position);
		name.setText( tTip.getName() );
		addresss.setText( tTip.getDistrict() );
		
		return convertView;
	}

}
