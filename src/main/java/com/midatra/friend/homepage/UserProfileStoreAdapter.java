/*
 * Shows up to four stores as rows, each with a logo loaded asynchronously and the store name.
 * setData swaps in a new array and asks the list to redraw, getCount caps the rows at four, and
 * getView reuses row views and binds the store at that position.
 */
package com.midatra.friend.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.StoreBase;

public class UserProfileStoreAdapter extends BaseAdapter {
	

	private StoreBase[] mStoreBases = null;

	/**
	 * This is method will be called at list be refreshed
	 * 
	 * @param aStoreBases
	 */
	public void setData(StoreBase[] aStoreBases) {

		mStoreBases = aStoreBases;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		int len = 0;
		
		if (mStoreBases != null){
			len = mStoreBases.length;
		}
		
		// Caps the rows at four, so an array of 7 stores shows 4 rows and positions above 3 are
		// never requested.
		if (len > 4) {
			len = 4;
		}
		
		return len;
	}

	@Override
	public StoreBase getItem(int position) {

		return mStoreBases != null ? mStoreBases[position] : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(parent.getContext(),R.layout.profile_user_store_layout, null);
		}

		ImageView iconview = (ImageView) convertView.findViewById(R.id.profile_user_stores_icon);
		TextView nameview = (TextView) convertView.findViewById(R.id.profile_user_stores_name);
		// Indexes the array directly, so this relies on setData having supplied a non-null array
		// whenever getCount returned more than zero.
		StoreBase item = mStoreBases[position];
		
		String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(),item.getLogo().getPic_id());
		
		AsyncImageLoader.setAsynStoreLogoImages(iconview, avatarurl);
		
		nameview.setText(item.getName());

		// Keeps the row's StoreBase as the view tag, so code holding only the row view can recover
		// its store.
		convertView.setTag(item);

		return convertView;
	}

}
