/*
 * Adapts an array of CommonFriends into list rows, each showing a user's display name, avatar and
 * a line about how many stores they have collected. The owner pushes a new array through setData,
 * which triggers a redraw. getView recycles row views through a tag-held viewHolder, so the three
 * child lookups happen only when a row is first inflated.
 */
package com.midatra.friend.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.CommonFriends;

/**
 * 好友共同收藏美店Adapter
 */
public class CommonFriendsAdapter extends BaseAdapter {

	/**
	 * Null until setData is called; getCount then reports zero, so no rows are requested.
	 */
	private CommonFriends[] mStarBaseList;
	private Context mContext = null;

	public CommonFriendsAdapter(Context context) {
		mContext = context;
	}

	public void setData(CommonFriends[] list) {
		mStarBaseList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStarBaseList != null ? mStarBaseList.length : 0;
	}

	@Override
	public CommonFriends getItem(int position) {
		// Returns null only when no array has been set; a position past the end still throws.
		return mStarBaseList != null ? mStarBaseList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.common_friends_listitem, null);
			holder = new viewHolder();
			holder.username = (EmojiTextView) convertView
					.findViewById(R.id.common_friends_name);
			holder.content = (EmojiTextView) convertView
					.findViewById(R.id.common_friends_content);

			holder.avatarimg = (ImageView) convertView
					.findViewById(R.id.common_friends_avatar_img);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Indexed directly because the list only asks for positions below getCount, which is zero
		// while the array is null.
		CommonFriends tStarBase = mStarBaseList[position];
		holder.username.setEmojiText(tStarBase.getUserbase().getshowName());

		// getUserbase and getHead must both be non-null here, or the avatar URL cannot be built.
		String avatarurl = ApiConfig.getIconPicUrl(
				tStarBase.getUserbase().getHead().getPic_url(), tStarBase
						.getUserbase().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(holder.avatarimg, avatarurl);

		// 设置评论美店总条数
		if (tStarBase.getStoretotal() > 0) {
			// Every '%' in the resource string is replaced by the total, so a total of 3 turns '%'
			// into '3'; a total of zero or less shows the fallback tip instead.
			holder.content.setEmojiText(mContext.getString(
					R.string.profile_user_common_friends_collect).replace("%",
					String.valueOf(tStarBase.getStoretotal())));
		} else {
			holder.content.setEmojiText(mContext
					.getString(R.string.profile_user_store_tips));
		}
		return convertView;
	}

	class viewHolder {

		EmojiTextView username;
		EmojiTextView content;
		ImageView avatarimg;

	}

}
