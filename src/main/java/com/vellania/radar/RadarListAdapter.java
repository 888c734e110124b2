/*
 * Binds an array of nearby stores, each with the friends who like it, into list rows inflated from
 * friendship_store_radar_pager. setData swaps the array and refreshes the list; getCount, getItem
 * and getItemId treat a null array as empty and give null or 0 for out-of-range positions. getView
 * fills each row with either a capped strip of liked-by avatars or a friend-count text, plus a
 * star bitmap, a save button, distance, logo and a badge. The avatar, more and tuan click handlers
 * are shared by all rows and read the target user or store id back from the view tag. Saving a
 * store is passed to the GotoSaveStoreListener that the caller sets.
 */
package com.vellania.radar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.midatra.friend.ShowFavListActivity;
import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.findstore.GotoSaveStoreListener;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.CircularImage;
import com.vellania.model.FriendStoreNear;
import com.vellania.util.PublicFunction;

public class RadarListAdapter extends BaseAdapter {

	private FriendStoreNear[] mFriendStoreNearList = null;
	private GotoSaveStoreListener mRadarListAdapterListener = null;

	private LayoutParams mFavAvatarLayoutParams = null;
	/**
	 * Maximum number of avatars shown in the liked-by strip. The constructor overrides this
	 * default of 5, and the value must not exceed the number of CircularImage children laid out in
	 * friendstore_near_fav.
	 */
	private int mFavCountPerLine = 5;
	
	/**
	 * The avatars and the more label all get this same aFavAvatarLayoutParams instance, so they
	 * are sized alike.
	 */
	public RadarListAdapter(LayoutParams aFavAvatarLayoutParams, int aFavCountPerLine){
		mFavAvatarLayoutParams = aFavAvatarLayoutParams;
		mFavCountPerLine = aFavCountPerLine;
	}
	
	public void setData(FriendStoreNear[] aFriendStoreNearList){
		mFriendStoreNearList = aFriendStoreNearList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFriendStoreNearList != null ? mFriendStoreNearList.length : 0;
	}

	@Override
	public FriendStoreNear getItem(int position) {
		return mFriendStoreNearList != null && position >= 0 && position < mFriendStoreNearList.length
			? mFriendStoreNearList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, and 0 is returned for any position outside the
		// array.
		return mFriendStoreNearList == null || position <0 || position >= mFriendStoreNearList.length? 0 : position;
	}
	
	public void setRadarListAdapterListener(GotoSaveStoreListener aRadarListAdapterListener){
		mRadarListAdapterListener = aRadarListAdapterListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.friendship_store_radar_pager, null);
		}
		
		// The array is indexed directly, so getView relies on setData having supplied a non-null
		// array that covers every position the list asks for.
		final FriendStoreNear t = mFriendStoreNearList[position];
		convertView.setPadding(0, 0, 0, 0);
		convertView.setBackgroundResource(R.drawable.homepage_food_store_bg);
		
		EmojiTextView nameview = (EmojiTextView)convertView.findViewById(R.id.friendstore_near_name);
		ImageView tuanview = (ImageView)convertView.findViewById(R.id.friendstore_near_name_tuan);
		final ImageView avatarview = (ImageView)convertView.findViewById(R.id.friendstore_near_avatar);
		ImageView friendstore_near_avatar_new = (ImageView)convertView.findViewById(R.id.friendstore_near_avatar_new);
		TextView distanceview = (TextView)convertView.findViewById(R.id.friendstore_near_location_distance);
		TextView friendcountview = (TextView)convertView.findViewById(R.id.friendstore_near_friends_count);
		final ImageView starview = (ImageView) convertView.findViewById(R.id.friendstore_star);
		TextView favview = (TextView)convertView.findViewById(R.id.friendstore_fav_this);
		// 喜欢这个地方的朋友
		LinearLayout favuserview = (LinearLayout)convertView.findViewById(R.id.friendstore_near_fav);
		// Every child of the strip, including the more label, is hidden first because a recycled
		// row may still show avatars from the store it held before.
		for (int i = 0; i < favuserview.getChildCount(); i++) {
			View childview = favuserview.getChildAt(i);
			childview.setVisibility(View.GONE);
		}
		// 如果有人喜欢这个地方, 则显示所有可能的头像
		if (t.getUserBase() != null && t.getUserBase().length > 0) {
			// 隐藏朋友数量的显示
			friendcountview.setVisibility(View.GONE);
			favuserview.setVisibility(View.VISIBLE);
			// Only the first min(users, mFavCountPerLine) children are used. With 7 users and a
			// cap of 5, avatars 0 to 4 appear and the rest stay hidden.
			for (int i = 0; i < t.getUserBase().length && i < mFavCountPerLine ; i ++) {
				CircularImage tavatarview = (CircularImage)favuserview.getChildAt(i);
				tavatarview.setVisibility(View.VISIBLE);
				tavatarview.setLayoutParams(mFavAvatarLayoutParams);
				// If building one avatar's URL or tag fails, that avatar is hidden again and the
				// loop goes on with the next user.
				try {
					String tmpavatarurl = ApiConfig.getIconPicUrl(t.getUserBase()[i].getHead().getPic_url(),
							t.getUserBase()[i].getHead().getPic_id());
					AsyncImageLoader.setAsynAvatarImages(tavatarview, tmpavatarurl);
					// The tag carries the String user id that mOnUserClickListener casts back when
					// the avatar is tapped.
					tavatarview.setTag(t.getUserBase()[i].getUser_id());
					tavatarview.setOnClickListener(mOnUserClickListener);
				} catch (Exception e) {
					tavatarview.setVisibility(View.GONE);
				}
			}
			// The more label appears only when the users overflow the cap. It shows getUsertotal
			// rather than the array length, and its Integer store id tag feeds
			// mOnMoreClickListener.
			if(t.getUserBase().length > mFavCountPerLine){
				TextView textView = (TextView) favuserview.findViewById(R.id.friendstore_near_fav_more);
				textView.setTag(Integer.valueOf(t.getStoreBase().getId()));
				textView.setText(String.valueOf(t.getUsertotal()));
				textView.setLayoutParams(mFavAvatarLayoutParams);
				textView.setOnClickListener(mOnMoreClickListener);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			// 显示朋友数量
			friendcountview.setVisibility(View.VISIBLE);
			favuserview.setVisibility(View.GONE);
		}
		
		Bitmap starBit = StarImageUtils.getStarBitmap(parent.getContext(), t.getStoreBase().getStar());
		starview.setImageBitmap(starBit);
		
		// An is_add of 0 enables the save button; any other value shows the button disabled with
		// the already-saved text.
		if (t.getStoreBase().getIs_add() == 0) {
			favview.setEnabled(true);
			favview.setText(R.string.store_of_friends_fav);
			// A new listener is made on each bind so that it captures this row's t and not the
			// store a recycled view held earlier. If no GotoSaveStoreListener is set, the tap does
			// nothing.
			favview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mRadarListAdapterListener != null){
						mRadarListAdapterListener.onGotoSaveStoreState(t.getStoreBase());
					}
				}
			});
		} else {
			favview.setEnabled(false);
			favview.setText(R.string.store_of_friends_faved);
		}
		tuanview.setVisibility(t.getStoreBase().isTuan() ? View.VISIBLE : View.GONE);
		// The store id is tagged even when the view is hidden, so mOnTuanClickListener can always
		// unbox an Integer.
		tuanview.setTag(Integer.valueOf(t.getStoreBase().getId()));
		tuanview.setOnClickListener(mOnTuanClickListener);
		nameview.setEmojiText(t.getStoreBase().getName());
		
		// The distance arrives as a string and is converted to an int before formatting.
		String distanceshow = PublicFunction.formatDistance(PublicFunction.String2int(t.getDistance()));
		String showinfo = "";
		
		// With a positive total, the [size] placeholder in the count template is replaced; for
		// example, 3 puts 3 into the text. A total of 0 or less uses the separate zero-count
		// string instead.
		if (t.getUsertotal() > 0) {
			showinfo = parent.getContext().getString(R.string.friend_store_map_friends_count)
					.replace("[size]", String.valueOf(t.getUsertotal()));
		} else {
			showinfo = parent.getContext().getString(R.string.friend_store_map_friends_count_zero);
		}
		distanceview.setText(distanceshow);
		friendcountview.setText(showinfo);

		// 设置商户头像
		String avatarurl = ApiConfig.getIconPicUrl(t.getStoreBase().getLogo().getPic_url(),
				t.getStoreBase().getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
		// The badge is shown while isIscheck is false.
		friendstore_near_avatar_new.setVisibility(t.isIscheck() ? View.GONE : View.VISIBLE);
		// The row's tag holds its FriendStoreNear, so code that handles the row view can reach the
		// data.
		convertView.setTag(t);
		return convertView;
	}

	/**
	 * This listener is shared by all avatar views, and the tag must be the String user id set in
	 * getView or the cast fails.
	 */
	private OnClickListener mOnUserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String userid = (String) v.getTag();
			UserProfileUtils.showUserProfile(v.getContext(), userid);
		}
	};
	
	private OnClickListener mOnMoreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), ShowFavListActivity.class);
			// The store id goes into the intent as an Integer under the storeid key.
			intent.putExtra("storeid", (Integer)v.getTag());
			v.getContext().startActivity(intent);
		}
	};
	
	private OnClickListener mOnTuanClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int storeid = (Integer)v.getTag();
			PublicFunction.gotoTuan(v.getContext(), storeid);
		}
	};
}
