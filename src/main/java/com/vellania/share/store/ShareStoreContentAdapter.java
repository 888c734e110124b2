/*
 * Feeds the grid of chosen stores on the compose screen: one cell per store plus a trailing add
 * cell. Edit mode shows a delete marker on each store cell. Both setData and setEditMode trigger a
 * redraw. The adapter works on the list passed to setData, so removals here also change the
 * caller's list.
 */
package com.vellania.share.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.StoreBase;

import java.util.List;

public class ShareStoreContentAdapter extends BaseAdapter{
	
	private List<StoreBase> mSelects = null;
	private boolean mIsEditMode = false;
	
	public void setData(List<StoreBase> aSelects){
		mSelects = aSelects;
		notifyDataSetChanged();
	}
	
	public boolean isEditMode() {
		return mIsEditMode;
	}

	public void setEditMode(boolean aIsEditMode) {
		this.mIsEditMode = aIsEditMode;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// Always one more than the number of stores. With 3 stores the count is 4 and position 3
		// is the add cell; with no list the count is 1.
		return  mSelects != null ? mSelects.size()+1 : 1;
	}

	@Override
	public StoreBase getItem(int position) {
		return mSelects != null ? mSelects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
	
	/**
	 * 移除指定StoreID给你的StoreBase
	 * @param aStoreID
	 */
	public void removeStore(int aStoreID){
		 // Removes the first match, then redraws. The break stops the for-each right after the
		 // removal.
		 if (mSelects != null && mSelects.size() > 0) {
			for (StoreBase t : mSelects) {
				if (t.getId() == aStoreID) {
					mSelects.remove(t);
					notifyDataSetChanged();
					break;
				}	
			}
	   }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.share_store_item_layout, null);
		}

		ImageView iconview = (ImageView) convertView.findViewById(R.id.share_stores_icon);
		TextView nameview= (TextView) convertView.findViewById(R.id.share_stores_stores_name);
		View deleteview = convertView.findViewById(R.id.share_stores_delete);
        if(getCount()>0){
        	// The position equal to the store count is the add cell: a fixed resource image, a
        	// blank name and no delete marker.
        	if(position==mSelects.size()){
        		String resStr = "res://make_cate_list_add_cate_shop_button";
        		AsyncImageLoader.setAsynStoreLogoImages(iconview, resStr);
        		nameview.setText(null);
        		deleteview.setVisibility(View.GONE);
        	}else{
        		StoreBase item = mSelects.get(position);
        		String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(), item.getLogo().getPic_id());
        		AsyncImageLoader.setAsynStoreLogoImages(iconview, avatarurl);
        		nameview.setText(item.getName());
        		// The store is kept as the view tag so ShareStoreIndex's click handler can read it
        		// back from the clicked view.
        		convertView.setTag(item);
        		deleteview.setVisibility(mIsEditMode?View.VISIBLE:View.GONE);
        	}
        }
		return convertView;
	}
	
	
	
}
