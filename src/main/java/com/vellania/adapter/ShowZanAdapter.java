/*
 * Lists the entries of a ShareZan array, one row each, showing the author's avatar, the author's
 * name and a time text built from the entry's addtime. setData replaces the array and triggers a
 * redraw. getView recycles rows through a ViewHolder kept in the view's tag. A null array gives no
 * rows.
 */
package com.vellania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ShareZan;
import com.vellania.util.PublicFunction;

public class ShowZanAdapter extends BaseAdapter
{
	ShareZan[] users;
	protected LayoutInflater mInflater;

	public ShowZanAdapter(Context context)
	{
		mInflater = (LayoutInflater) MyApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ShareZan[] users)
	{
		this.users = users;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return users != null ? users.length : 0;
	}

	@Override
	public ShareZan getItem(int position)
	{
		// The array is indexed directly, so this needs a non-null array from setData and a
		// position below its length.
		return users[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class ViewHolder
	{
		TextView user_name;
		TextView zan_add_time;
		ImageView user_avatar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Child views are found only for a newly inflated row; recycled rows reuse their stored
		// holder.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.showzanlistitem, parent, false);
			holder = new ViewHolder();
			holder.user_avatar = (ImageView) convertView.findViewById(R.id.img);
			holder.user_name = (TextView) convertView.findViewById(R.id.name);
			holder.zan_add_time = (TextView) convertView.findViewById(R.id.addtime);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ShareZan item = users[position];
		String avatarurl = ApiConfig.getIconPicUrl(item.getAuthor().getHead().getPic_url(), item.getAuthor().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(holder.user_avatar, avatarurl);
		holder.user_name.setText(item.getAuthor().getName());
		int time = item.getAddtime();
		// The text is PublicFunction.Calculate's rendering of addtime, followed directly by the
		// share_content_zan string with no separator.
		holder.zan_add_time.setText(PublicFunction.Calculate(parent.getContext(), time) + MyApplication.context.getString(R.string.share_content_zan));
		return convertView;
	}

}
