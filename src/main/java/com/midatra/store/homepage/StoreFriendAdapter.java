/*
 * Shows the friends linked to one store as list rows. initFriendData asks ApiFriends for friends
 * using the store ID as the search text, keeps the returned array and refreshes the list.
 * startLoad and finishLoad bracket the request, and finishLoad runs on both success and failure.
 * getView fills each recycled row with an avatar, an emoji-aware name and a text line. The first
 * row also shows a header with the total count, and the last row gets a bottom background.
 */
package com.midatra.store.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnSearchFriendsListener;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;

public class StoreFriendAdapter extends StoreBaseAdapter {

	/**
	 * Stays -1 unless the constructor is given an ID, and it is sent as a string to the friend
	 * search.
	 */
	private int mStoreID         = -1;
	/**
	 * Stays null until the first successful search, so getCount reports 0 and the list asks for no
	 * rows before then.
	 */
	private FriendBase[] mFriendBaseList;
	private Context mContext     = null;

	public StoreFriendAdapter(Context context,int aStoreID) {
		mStoreID  = aStoreID;
		mContext  = context;
	}
	
	public void initFriendData(){
		searchFriend(mStoreID);
	}
	
	private void searchFriend(int aStoreID) {
		startLoad();

		ApiFriends.getInstance().searchFriends(mContext, null, String.valueOf(aStoreID), new OnSearchFriendsListener() {
			@Override
			public void onSuccess(FriendBase[] aFriendBaseList) {
				// Replaces the whole array, so results from an earlier search are dropped.
				mFriendBaseList = aFriendBaseList;
				notifyDataSetChanged();
				finishLoad();
			}

			@Override
			public void onFailure(String aResponseCode) {
				// On failure the previous array and the row count stay as they were.
				finishLoad();
			}
		});
	}

	@Override
	public int getCount() {
		return mFriendBaseList != null ? mFriendBaseList.length : 0;
	}

	@Override
	public FriendBase getItem(int position) {
		return mFriendBaseList != null ? mFriendBaseList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.store_friend_listitem_view, null);
		}

		TextView allcount           = (TextView) convertView.findViewById(R.id.store_friend_listitem_allcount);
		ImageView avatarview        = (ImageView) convertView.findViewById(R.id.store_friend_listitem_avatar_image);
		EmojiTextView Friendname       = (EmojiTextView) convertView.findViewById(R.id.store_friend_listitem_name);
		TextView storecountview     = (TextView) convertView.findViewById(R.id.store_friend_listitem_store_count);
		View mainview               = convertView.findViewById(R.id.store_friend_listitem_main);
		// Indexes the array directly, which relies on getCount having been nonzero for the list to
		// request this position.
		FriendBase item             = mFriendBaseList[position];

		// The row's tag is overwritten with this friend, so a recycled row never keeps the tag
		// from its earlier position.
		convertView.setTag(item);

		if (position == 0) {
			allcount.setVisibility(View.VISIBLE);
			allcount.setBackgroundResource(R.drawable.cate_circle_share_show_bg_title_normal);
			// Every "%" in the resource string becomes the row count, so with 3 friends each "%"
			// turns into "3".
			allcount.setText(mContext.getString(R.string.store_homepage_friend_count).replace("%", String.valueOf(getCount())));
			// A single friend is both the first and last row, so it takes the header and the
			// bottom background together.
			if(getCount() == 1){
				mainview.setBackgroundResource(R.drawable.cate_circle_share_show_bg_bottom);
			}else{
				mainview.setBackgroundResource(R.drawable.cate_circle_share_show_bg_middle);
			}
		} else if (position == getCount() - 1) {
			// The header is hidden here because a recycled view may have been row 0 and still show
			// it.
			allcount.setVisibility(View.GONE);
			mainview.setBackgroundResource(R.drawable.cate_circle_share_show_bg_bottom);
		} else {
			mainview.setBackgroundResource(R.drawable.cate_circle_share_show_bg_middle);
			allcount.setVisibility(View.GONE);
		}

		String avatarurl = ApiConfig.getIconPicUrl(item.getBase().getHead().getPic_url(), item.getBase().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);

		Friendname.setEmojiText(item.getBase().getshowName());
		storecountview.setText(item.getText());

		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
}
