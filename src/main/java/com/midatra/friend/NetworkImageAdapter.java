/*
 * Supplies square thumbnail tiles for a list or grid from a growing list of network image records.
 * The constructor fixes each tile's side from the screen width. setData appends batches, or clears
 * the list on null. getView binds each record's small image URL to a recycled ImageView through
 * AsyncImageLoader, and getLastOffset reports the offset carried by the newest record.
 */
package com.midatra.friend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midatra.main.R;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.NetImageBase;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class NetworkImageAdapter extends BaseAdapter {
	private ArrayList<NetImageBase> mNetImageBaseList = new ArrayList<NetImageBase>();
	private Context context;
	private int mPerItemSize = 0;


	public NetworkImageAdapter(Context context) {
		this.context = context;
		// A third of the screen width less 2 px, e.g. a width of 1080 gives 1080/3-2 = 358, so
		// three tiles fit across with a small gap.
		mPerItemSize = PublicFunction.getScreenWidth()/3-2;
	}

	public int getCount() {
		return mNetImageBaseList != null ? mNetImageBaseList.size() : 0;
	}

	public NetImageBase getItem(int position) {
		return (mNetImageBaseList != null && position >= 0 && position < mNetImageBaseList.size()) ? mNetImageBaseList.get(position) : null;
	}

	public long getItemId(int position) {
		return (mNetImageBaseList == null || position < 0 || position >= mNetImageBaseList.size()) ? 0 : position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.select_networkimage_item, null);
			viewHolder = new ViewHolder();
			// The inflated layout's root is cast directly, so it must be an ImageView; the size is
			// applied only here, and recycled views keep it.
			viewHolder.networkimageView = (ImageView) convertView;
			viewHolder.networkimageView.setLayoutParams(new AbsListView.LayoutParams(mPerItemSize, mPerItemSize));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NetImageBase item = mNetImageBaseList.get(position);
		String url = item.getSmall();
		AsyncImageLoader.setAsynNetworkImage(viewHolder.networkimageView, url);
		return convertView;
	}

	class ViewHolder {
		public ImageView networkimageView;
	}

	/**
	 * A non-null array is appended to what is already held rather than replacing it; only null
	 * empties the list.
	 */
	public void setData(NetImageBase[] aFriendStoreNearList) {
		if (aFriendStoreNearList != null) {
			for (NetImageBase t : aFriendStoreNearList) {
				mNetImageBaseList.add(t);
			}
		} else
			mNetImageBaseList.clear();
		this.notifyDataSetChanged();
	}

	
	/**
	 * Returns the last record's offset, or "" when the list is empty or the lookup throws.
	 */
	public String getLastOffset() {
		String s = "";
		try {
			s = mNetImageBaseList != null && mNetImageBaseList.size() > 0?mNetImageBaseList.get(mNetImageBaseList.size() - 1).getOffset():"";
		} catch (Exception e) {
		}
		return s;
	}
	
	
	
	
}
