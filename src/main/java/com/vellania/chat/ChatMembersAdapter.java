/*
 * List adapter over a member list given by setData and held by reference, so changes made by the
 * caller appear after notifyDataSetChanged. Each row shows the member's display name and a round
 * avatar loaded asynchronously, and inflated rows are reused through a view holder.
 */
package com.vellania.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.CircularImage;
import com.vellania.model.UserBase;

import java.util.List;

public class ChatMembersAdapter extends BaseAdapter {
	private List<UserBase> coll;

	/**
	 * A null list makes getCount return 0.
	 */
	public void setData(List<UserBase> coll) {
		this.coll = coll;
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position returns null instead of throwing.
		if (coll == null || position >= coll.size() || position < 0) {
			return null;
		}
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, and 0 is returned for invalid positions.
		return (coll == null || position >= coll.size() || position < 0) ? 0
				: position;
	}

	@Override
	public int getCount() {
		return coll != null ? coll.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBase entity = coll.get(position);
		ViewHolder viewHolder;
		// Inflate only when there is no recycled row; the holder is kept in the view's tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.chatting_item_member, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.imageView = (CircularImage) convertView
					.findViewById(R.id.item_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvName.setText(entity.getshowName());
		
		// Resetting to the default avatar keeps a recycled row from showing the previous member's
		// picture while the new one loads.
		viewHolder.imageView.setImageResource(R.drawable.general_default_avatar);
		String url = ApiConfig.getIconPicUrl(entity.getHead().getPic_url(), entity.getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(viewHolder.imageView, url);

		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public CircularImage imageView;
	}
}
