/*
 * Turns a FriendStoreNear array into list rows showing the store name, tuan badge, logo, star
 * image, distance, friend count and a favourite button. setData swaps the array and refreshes the
 * list. The listener given to setFavListener receives the store when an unsaved store's favourite
 * button is tapped. The array is held by reference, so changes made to its elements elsewhere show
 * after notifyDataSetChanged.
 */
package com.vellania.findstore;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendStoreNear;
import com.vellania.util.PublicFunction;

public class NormalStoresAdapter extends BaseAdapter {
	/**
	 * Null means no data. getCount then returns 0, so no rows are requested.
	 */
	private FriendStoreNear[] mFriendStoreNearList = null;
	private GotoSaveStoreListener mFindStoreListAdapterListener = null;

	public void setData(FriendStoreNear[] aFriendStoreNearList) {
		this.mFriendStoreNearList = aFriendStoreNearList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFriendStoreNearList != null ? mFriendStoreNearList.length : 0;
	}

	@Override
	public FriendStoreNear getItem(int position) {
		return (mFriendStoreNearList != null && position >= 0 && position < mFriendStoreNearList.length) ? mFriendStoreNearList[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions, or no data, give 0; otherwise the id is the position itself.
		return (mFriendStoreNearList == null || position < 0 || position >= mFriendStoreNearList.length) ? 0
				: position;
	}

	public void setFavListener(GotoSaveStoreListener aFindStoreListAdapterListener) {
		mFindStoreListAdapterListener = aFindStoreListAdapterListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every text, image and listener below is set again for the
		// current item.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.friendship_store_radar_pager, null);
		}
		// Indexed without a bounds check, so it relies on the list asking only for positions below
		// getCount.
		FriendStoreNear t = mFriendStoreNearList[position];

		convertView.setPadding(0, 0, 0, 0);
		convertView.setBackgroundResource(R.drawable.homepage_food_store_bg);
		EmojiTextView nameview = (EmojiTextView) convertView
				.findViewById(R.id.friendstore_near_name);
		ImageView tuanview = (ImageView) convertView
				.findViewById(R.id.friendstore_near_name_tuan);
		ImageView avatarview = (ImageView) convertView
				.findViewById(R.id.friendstore_near_avatar);
		TextView distanceview = (TextView) convertView
				.findViewById(R.id.friendstore_near_location_distance);
		TextView friendcountview = (TextView) convertView
				.findViewById(R.id.friendstore_near_friends_count);

		ImageView starview = (ImageView) convertView
				.findViewById(R.id.friendstore_star);
		TextView favview = (TextView) convertView
				.findViewById(R.id.friendstore_fav_this);

		Bitmap starBit = StarImageUtils.getStarBitmap(parent.getContext(), t
				.getStoreBase().getStar());
		starview.setImageBitmap(starBit);

		// is_add 0 means not yet saved: the button is enabled and passes the store to the
		// listener. A saved store gets a disabled button, which also stops clicks through any
		// listener left on a recycled row.
		if (t.getStoreBase().getIs_add() == 0) {
			favview.setEnabled(true);
			favview.setText(R.string.store_of_friends_fav);
			favview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mFindStoreListAdapterListener != null) {
						mFindStoreListAdapterListener
								.onGotoSaveStoreState(t.getStoreBase());
					}
				}
			});
		} else {
			favview.setEnabled(false);
			favview.setText(R.string.store_of_friends_faved);
		}
		// The store id is stored as the tuan view's tag, so the shared mOnTuanClickListener knows
		// which store was tapped.
		tuanview.setVisibility(t.getStoreBase().isTuan() ? View.VISIBLE : View.GONE);

		tuanview.setTag(t.getStoreBase().getId());
		tuanview.setOnClickListener(mOnTuanClickListener);
		nameview.setEmojiText(t.getStoreBase().getName());
		
		// The distance arrives as a string and is converted to an int before formatting.
		String distanceshow = PublicFunction.formatDistance(PublicFunction.String2int(t.getDistance()));

		// A positive user total replaces the "[size]" placeholder; for example, 3 puts "3" into
		// the string. Zero or less uses the separate zero-count string.
		String s = t.getUsertotal() > 0 ? 
				parent.getContext().getString(R.string.friend_store_map_friends_count).replace("[size]",String.valueOf(t.getUsertotal()))
				:parent.getContext().getString(R.string.friend_store_map_friends_count_zero);
		
		distanceview.setText(distanceshow);
		friendcountview.setText(s);

		// The logo URL is built from the logo's pic url and pic id, and the image is loaded
		// asynchronously into the avatar view.
		String avatarurl = ApiConfig.getIconPicUrl(t.getStoreBase().getLogo()
				.getPic_url(), t.getStoreBase().getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
		convertView.setTag(t);
		return convertView;
	}

	/**
	 * One listener shared by all rows. It reads the store id from the tag of the clicked view,
	 * unboxing the Integer set in getView.
	 */
	View.OnClickListener mOnTuanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int storeid = (Integer) v.getTag();
			PublicFunction.gotoTuan(v.getContext(), storeid);
		}
	};
}
