/*
 * Binds friend requests to list rows and forwards action-button taps to a
 * FriendRequestAdapterListener. setData takes the list by reference, so its owner can change it
 * and call notifyDataSetChanged. setType and the onFriendAdd and onFriendRemove overrides change a
 * row's type by user id and refresh. getView chooses each row's background from the read flag, and
 * its button or status label from the request type.
 */
package com.midatra.friend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.adapter.FriendRequestAdapterListener;
import com.vellania.api.ApiConfig;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendRequest;
import com.vellania.util.T;

import java.util.ArrayList;

public class NewFriendsAdapter extends FriendListBaseAdatper {

	private Context context;


	private ArrayList<FriendRequest> mFriendRequestList = null;
	private FriendRequestAdapterListener mFriendRequestAdapterListener = null;


	public NewFriendsAdapter(Context context ) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so removals the caller makes show on the
	 * next refresh.
	 */
	public void setData(ArrayList<FriendRequest> aFriendRequestList) {
		mFriendRequestList = aFriendRequestList;
		this.notifyDataSetChanged();
	}

	/**
	 * Changes only the first request whose user id matches, then refreshes; no match, or no list,
	 * leaves everything as it is.
	 */
	public void setType(String aFriendID, int aType){
		if(mFriendRequestList != null){
			for(FriendRequest t : mFriendRequestList){
				if(t.getUser().getUser_id().equals(aFriendID)){
					t.setType(aType);
					this.notifyDataSetChanged();
					break;
				}
			}
		}
	}


	public void setOnFriendRequestAdapterListener(FriendRequestAdapterListener aFriendRequestAdapterListener) {
		this.mFriendRequestAdapterListener = aFriendRequestAdapterListener;
	}

	public int getCount() {
		return mFriendRequestList != null ? mFriendRequestList.size() : 0;
	}

	/**
	 * Returns null only when no list is set; otherwise the position must lie within the list.
	 */
	public Object getItem(int position) {
		return (mFriendRequestList != null) ?mFriendRequestList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.newfriend, null);
			holder = new viewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.friendname);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.request = (TextView) convertView.findViewById(R.id.request);
			holder.add = (TextView) convertView.findViewById(R.id.add);
			holder.zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		FriendRequest item = mFriendRequestList.get(position);

		// Unread requests get the highlighted background and read ones the plain one; this is set
		// on every bind because rows are recycled.
		if (item.isRead()){
			convertView.setBackgroundResource(R.drawable.homepage_contacts_item_bg);
		}
		else
			convertView.setBackgroundResource(R.drawable.homepage_contacts_item_new_bg);

		String avatarurl = ApiConfig.getIconPicUrl(item.getUser().getHead().getPic_url(), item.getUser().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(holder.avatar, avatarurl);
		holder.name.setText(item.getUser().getshowName());
		
		// Shows the request message, falling back to the referer description when the message is
		// null or empty.
		if( item.getMessage() !=null && item.getMessage().length()>0)
			holder.request.setText(item.getMessage());
		else
			holder.request.setText(item.getReferer_desc());

		// Each type shows exactly one of the action button and the status label: recommendations
		// get the add button, incoming requests the accept button, and added, waiting and rejected
		// requests a status text.
		if (item.getType() == FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_RECOMMEND) {
			holder.add.setText(R.string.top_right_menu_title);
			holder.zhuangtai.setVisibility(View.GONE);
			holder.add.setVisibility(View.VISIBLE);
			holder.add.setTextColor(context.getResources().getColor(R.color.black));
			holder.add.setBackgroundResource(R.drawable.btn_gray_corner_bg);
		} else if (item.getType() == FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_ADD) {
			holder.zhuangtai.setVisibility(View.GONE);
			holder.add.setVisibility(View.VISIBLE);
			holder.add.setText(R.string.tongguo);
			holder.add.setTextColor(context.getResources().getColor(R.color.white));
			holder.add.setBackgroundResource(R.drawable.btn_green_corner_bg);
		} else if (item.getType() == FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD) {
			holder.zhuangtai.setText(R.string.yitianjia);
			holder.zhuangtai.setVisibility(View.VISIBLE);
			holder.add.setVisibility(View.GONE);
		} else if (item.getType() == FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_WAITING_BE_ADD){
			holder.zhuangtai.setText(R.string.waiting_friend_response);
			holder.zhuangtai.setVisibility(View.VISIBLE);
			holder.add.setVisibility(View.GONE);
		}else if(item.getType() == FriendRequestInfoStorage.FRIEND_REQUEST_REJECT){
			holder.zhuangtai.setText(R.string.reject_friend_request);
			holder.zhuangtai.setVisibility(View.VISIBLE);
			holder.add.setVisibility(View.GONE);
		}else{
			// An unrecognised type shows a toast with the type and user name, then renders the row
			// as added.
			T.showLong(context, "item.getType()" + item.getType() + "item" + item.getUser().getName());
			holder.zhuangtai.setText(R.string.yitianjia);
			holder.zhuangtai.setVisibility(View.VISIBLE);
			holder.add.setVisibility(View.GONE);
		}

		// The tag is reset on each bind, so a recycled button hands its current request to the
		// click listener.
		holder.add.setTag(item);
		holder.add.setOnClickListener(mOnClickListener);

		return convertView;
	}

	/**
	 * Reads the request back from the tapped view's tag and passes it to the listener, if one is
	 * set.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (arg0.getId() == R.id.add) {
				FriendRequest item = (FriendRequest) arg0.getTag();
				if (mFriendRequestAdapterListener != null) {
					mFriendRequestAdapterListener.onOptionClick(item);
				}
			}
		}
	};

	class viewHolder {

		ImageView avatar;
		TextView name;
		TextView request;
		TextView zhuangtai;
		TextView add;
	}



	@Override
	public void onFriendAdd(String aUserID) {
		setType(aUserID, FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
	}

	/**
	 * Returns the row to the incoming-request type, so its accept button shows again.
	 */
	@Override
	public void onFriendRemove(String aUserID) {
		setType(aUserID, FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_ADD);
	}



}
