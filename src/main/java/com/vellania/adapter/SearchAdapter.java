/*
 * Binds search results from a cursor that must have name, pic_url and pic_id columns. The type
 * field chooses which of two avatar views is shown. In store-and-friend mode the store avatar is
 * loaded, falling back to a shop default image. In the friend and contact-friend modes the friend
 * avatar is loaded, falling back to a default avatar. For any other type only the name is set.
 */
package com.vellania.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.search.SearchableUtils;

public class SearchAdapter  extends CursorAdapter{

	public SearchAdapter(Context context, Cursor c) {
		super(context, c);
	}

	/**
	 * setType does not redraw, so a change shows only as rows are bound again.
	 */
	private int		type	=	SearchableUtils.SEARCHSTOREANDFRIEND;

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String namestr	=	cursor.getString(cursor.getColumnIndex("name"));
		String pic_url	=	cursor.getString(cursor.getColumnIndex("pic_url"));
		int    pic_id	=	cursor.getInt(cursor.getColumnIndex("pic_id"));

		holder.name.setText(namestr);

		if(type==SearchableUtils.SEARCHSTOREANDFRIEND){
			holder.avatar_store.setVisibility(View.VISIBLE);
			holder.avatar_friend.setVisibility(View.INVISIBLE);

			// An empty or missing URL shows the bundled default image instead of starting a load.
			if(pic_url!=null && pic_url.length()>0){
				String avatarurl = ApiConfig.getIconPicUrl(pic_url,pic_id);
				AsyncImageLoader.setAsynAvatarImages(holder.avatar_store, avatarurl);
			}else{
				holder.avatar_store.setImageResource(R.drawable.general_cate_shop_default_bg_2_normal);
			}
		}else if(type==SearchableUtils.SEARCHFRIEND || type==SearchableUtils.SEARCH_CONTACT_FRIEND){
			holder.avatar_store.setVisibility(View.INVISIBLE);
			holder.avatar_friend.setVisibility(View.VISIBLE);

			if(pic_url!=null && pic_url.length()>0){
				String avatarurl = ApiConfig.getIconPicUrl(pic_url,pic_id);
				AsyncImageLoader.setAsynAvatarImages(holder.avatar_friend, avatarurl);
			}else{
				holder.avatar_friend.setImageResource(R.drawable.general_default_avatar);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder is built once per new row view and read back from the tag in bindView.
		ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.searchitem,null);
		holder.name		=	(TextView)view.findViewById(R.id.name);
		holder.avatar_store	=	(ImageView)view.findViewById(R.id.avatar_store);
		holder.avatar_friend	=	(ImageView)view.findViewById(R.id.avatar_friend);
		view.setTag(holder);
		return view;
	}

	class ViewHolder {
		TextView name;
		ImageView avatar_store;
		ImageView avatar_friend;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
