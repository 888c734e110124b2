/*
 * Draws each may-know entry as a row with avatar, name, common-friend text and an optional
 * stored-count line, plus either an add button or a status label chosen by type. The list comes
 * from setData and stays the caller's own list, so the caller must notify this adapter after
 * editing it. Taps on the add button reach the listener set through
 * setOnMayknowFriendsAdapterListener, carrying the row's entry. setType, onFriendAdd and
 * onFriendRemove change an entry's type in memory and in storage and then redraw.
 */
package com.midatra.friend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.database.friend.MayknowFriendsInfoStorage;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.MayKnowFriend;

import java.util.ArrayList;

public class MayknowFriendsAdapter extends FriendListBaseAdatper {
	private Context context = null;
	private ArrayList<MayKnowFriend> mMayKnowFriendList = null;
	private MayknowFriendsAdapterListener mMayknowFriendsAdapterListener = null;
	public MayknowFriendsAdapter(Context ctx) {
		context = ctx;
	}
	public void setData(ArrayList<MayKnowFriend> aFriendRequestList) {
		mMayKnowFriendList = aFriendRequestList;
		notifyDataSetChanged();
	}
	/**
	 * Retypes only the first entry with a matching user ID, writes the new type to storage and
	 * redraws. Nothing happens when there is no list or no match.
	 */
	public void setType(String aFriendID, int aType) {
		if (mMayKnowFriendList != null) {
			for (MayKnowFriend t : mMayKnowFriendList) {
				if (t.getBase().getUser_id().equals(aFriendID)) {
					t.setType(aType);
					MayknowFriendsInfoStorage.getInstance()
							.updateMayKnowFriendType(aFriendID, aType);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
	/**
	 * One listener serves every row. The entry travels in the button's tag, set in getView, so the
	 * click knows which row it came from.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.add) {
				MayKnowFriend item = ((MayKnowFriend) v.getTag());
				if (mMayknowFriendsAdapterListener != null)
					mMayknowFriendsAdapterListener.onOptionClick(item);
			}

		}
	};

	public void setOnMayknowFriendsAdapterListener(
			MayknowFriendsAdapterListener aMayknowFriendsAdapterListener) {
		mMayknowFriendsAdapterListener = aMayknowFriendsAdapterListener;
	}

	@Override
	public int getCount() {
		// Returns zero before setData or while the list is null, so the ListView shows no rows.
		return mMayKnowFriendList != null ? mMayKnowFriendList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMayKnowFriendList != null ? mMayKnowFriendList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row's viewHolder is taken from its tag instead of looking the views up again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder tViewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mayknow_friend_itemview,
					null);
			tViewHolder = new viewHolder();
			tViewHolder.name = (TextView) convertView
					.findViewById(R.id.friendname);
			tViewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			tViewHolder.request = (TextView) convertView
					.findViewById(R.id.request);
			tViewHolder.friend_fav_info = (TextView) convertView
					.findViewById(R.id.friend_fav_info);
			tViewHolder.add = (TextView) convertView
					.findViewById(R.id.add);
			tViewHolder.zhuangtai=(TextView)convertView.findViewById(R.id.zhuangtai);
			convertView.setTag(tViewHolder);
		} else {
			tViewHolder = (viewHolder) convertView.getTag();
		}

		MayKnowFriend item = mMayKnowFriendList.get(position);
		String avatarurl = ApiConfig.getIconPicUrl(item.getBase().getHead().getPic_url(),item.getBase().getHead().getPic_id());

		AsyncImageLoader.setAsynAvatarImages(tViewHolder.avatar, avatarurl);
		tViewHolder.name.setText(item.getBase().getName());
		tViewHolder.request.setText(item.getCommonfriend());
		// The count replaces every % in the string, so a total of 5 turns each % into 5. At zero
		// or below the line is hidden.
		if (item.getStoretotal() > 0) {
			tViewHolder.friend_fav_info.setText(context.getString(
					R.string.profile_user_common_friends_collect).replace("%",
					String.valueOf(item.getStoretotal())));
			tViewHolder.friend_fav_info.setVisibility(View.VISIBLE);
		} else {
			tViewHolder.friend_fav_info.setVisibility(View.GONE);
		}
		// Type 1 shows the add button, while types 2 and 3 hide it and show a status label. Any
		// other type runs no branch, so a recycled row keeps the views of the entry it last
		// showed.
		if(item.getType()==MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_ADD) {
			tViewHolder.zhuangtai.setVisibility(View.GONE);
			tViewHolder.add.setVisibility(View.VISIBLE);
			tViewHolder.add.setText(R.string.top_right_menu_title);
			tViewHolder.add.setTextColor(context.getResources().getColor(R.color.black));
			tViewHolder.add.setBackgroundResource(R.drawable.btn_gray_corner_bg);
		}else if(item.getType()==MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD){
			tViewHolder.zhuangtai.setText(R.string.yitianjia);
			tViewHolder.zhuangtai.setVisibility(View.VISIBLE);
			tViewHolder.add.setVisibility(View.GONE);
		}else if(item.getType()==MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_WAITING_BE_ADD){
			tViewHolder.zhuangtai.setText(R.string.waiting_friend_response);
			tViewHolder.zhuangtai.setVisibility(View.VISIBLE);
			tViewHolder.add.setVisibility(View.GONE);
		}
		tViewHolder.add.setTag(item);
		tViewHolder.add.setOnClickListener(mOnClickListener);

		return convertView;
	}

	/**
	 * Friend changes from the observer map to types: an added friend becomes 2, and a removed one
	 * goes back to 1.
	 */
	@Override
	public void onFriendAdd(String aUserID) {
		setType(aUserID, MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD);
	}

	@Override
	public void onFriendRemove(String aUserID) {
		setType(aUserID, MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_ADD);
	}

	class viewHolder {
		ImageView avatar;
		TextView name, request, friend_fav_info, add,zhuangtai;
	}
}
