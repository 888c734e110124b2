/*
 * Holds shared-store records in an ArrayList that callers fill page by page: clear empties it,
 * addMore appends and redraws, and remove drops the first record with a given id. getFirstID and
 * getLastID return the ids at either end, or 0 when the list is empty, so a caller can use them as
 * paging cursors. getView binds the logo, title, content, relative time, view count and like
 * count, and tags each row with its record.
 */
package com.midatra.friend.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class UserShareStoreAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ShareStoreRecordBase> mShareStoreLogs;

	public UserShareStoreAdapter(Context context) {

		mShareStoreLogs = new ArrayList<ShareStoreRecordBase>();

		mContext = context;
	}

	public void clear() {

		// Does not notify the list, so callers follow it with addMore, which redraws once with the
		// new contents.
		mShareStoreLogs.clear();
	}

	public void addMore(ShareStoreRecordBase[] aShareStoreRecordBases) {

		// Appends in the given order, so the last element of the newest page decides getLastID; a
		// null array throws NullPointerException.
		for (ShareStoreRecordBase t : aShareStoreRecordBases) {
			mShareStoreLogs.add(t);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mShareStoreLogs != null ? mShareStoreLogs.size() : 0;
	}
	
	public void remove(int aID) {
		// Only the first record with a matching id is removed. The break right after removing is
		// required, because going on with the for-each loop after changing the list would throw
		// ConcurrentModificationException.
		for (ShareStoreRecordBase t : mShareStoreLogs) {
			
			if (t.getId() == aID) {
				mShareStoreLogs.remove(t);
				
				notifyDataSetChanged();
				
				break;
			}
		}
	}

	public int getLastID(){
		
		int ret = 0;
		
		if (mShareStoreLogs != null && mShareStoreLogs.size() > 0) {
			// Returns 0 for an empty list, so a caller cannot tell "no records" from a record
			// whose id is 0.
			ret = mShareStoreLogs.get(mShareStoreLogs.size() - 1).getId();
		}
		
		return ret;
	}
	
	public int getFirstID(){
		
		int ret = 0;
		
		if (mShareStoreLogs != null && mShareStoreLogs.size() > 0) {
			ret = mShareStoreLogs.get(0).getId();
		}
		
		return ret;
	}

	@Override
	public Object getItem(int position) {

		// Rows expose their record through the view tag instead, so callers must not rely on
		// getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(mContext,R.layout.share_store_log_item_view, null);
		}
		
		ImageView logoview = (ImageView) convertView.findViewById(R.id.share_store_log_logo);
		TextView titleview = (TextView) convertView.findViewById(R.id.share_store_log_title);
		TextView contentview = (TextView) convertView.findViewById(R.id.share_store_log_content);
		TextView timeview = (TextView) convertView.findViewById(R.id.share_store_log_time);
		TextView viewcountview = (TextView) convertView.findViewById(R.id.share_store_log_view_count);
		TextView zancountview = (TextView) convertView.findViewById(R.id.share_store_log_zan_count);
		
		ShareStoreRecordBase tRankBase = mShareStoreLogs.get(position);
		
		String picurl = ApiConfig.getIconPicUrl(tRankBase.getLogo().getPic_url(), tRankBase.getLogo().getPic_id());
		
		AsyncImageLoader.setAsynStoreLogoImages(logoview, picurl);
		
		if (tRankBase.getTitle() != null && tRankBase.getTitle().length() > 0) {
			titleview.setText(tRankBase.getTitle());
		} else {
			// An empty or missing title falls back to the hint text plus the position, so row 2
			// shows the hint followed by "2".
			titleview.setText(parent.getContext().getString(R.string.profile_list_title_hint) + position);
		}
		
		contentview.setText(tRankBase.getContent());
		
		timeview.setText(PublicFunction.Calculate(parent.getContext(), tRankBase.getAddtime()));
		
		// The hit count is added to the end of a localized label, and the like count on the next
		// line is built the same way.
		viewcountview.setText(parent.getContext().getString(R.string.profile_list_browse_counts) + tRankBase.getHits());
		
		zancountview.setText(parent.getContext().getString(R.string.profile_list_zan_counts) + tRankBase.getZans());

		convertView.setTag(tRankBase);

		return convertView;
	}
}
