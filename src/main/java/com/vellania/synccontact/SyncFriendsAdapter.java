/*
 * Binds a list of FriendBase entries to list rows showing avatar and name. The row's controls
 * depend on the current SYNCMODE: a selection checkbox in REGISTER mode, a clickable action text
 * in HAVESTROE mode, and neither in REGISTER_NOSTORE or NOSTORE. The owning SyncFriendsFragment
 * supplies the friend list, the selected list and the mode. The adapter only reads the selected
 * list to tick checkboxes, while the fragment edits it. Taps on the action text come back through
 * onClick and go to RecommendUtils.recommendStore with the owning fragment and that row's friend.
 */
package com.vellania.synccontact;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.recommend.RecommendUtils;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.synccontact.SyncContactUtils.SYNCMODE;

import java.util.List;

public class SyncFriendsAdapter extends BaseAdapter implements OnClickListener{

	/**
	 * Held by reference as passed to setData; null makes the list empty.
	 */
	private List<FriendBase> mFriendBaseList;
	/**
	 * The fragment's own selection list, which it changes on row clicks; here it is only queried
	 * with contains.
	 */
	private List<FriendBase> mSelectedUser;
    private SYNCMODE mMatchMode = SYNCMODE.REGISTER;
    private SyncFriendsFragment mSyncFriendsFragment = null;
	
	public SyncFriendsAdapter(SyncFriendsFragment aSyncFriendsFragment){
		 mSyncFriendsFragment = aSyncFriendsFragment;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the fragment sets it in onViewCreated before the list
	 * is first drawn.
	 */
	public void setSyncMode(SYNCMODE aMatchMode){
		mMatchMode = aMatchMode;
	}
	
	public void setData(List<FriendBase> aFriendBaseList){
		mFriendBaseList = aFriendBaseList;
		notifyDataSetChanged();
	}
	
	public void setSelectData(List<FriendBase> aSelectedUser){
		mSelectedUser = aSelectedUser;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mFriendBaseList != null ? mFriendBaseList.size() : 0;
	}

	@Override
	public FriendBase getItem(int position) {
		// Returns null instead of throwing when no list has been set.
		return mFriendBaseList != null ? mFriendBaseList.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView avatarview;
		EmojiTextView Friendname;
		CheckBox selectCheckbox;
		TextView action;
		if (convertView == null) {
			// A new row is inflated only when none is recycled, so each mode branch below must
			// reset any visibility and checked state left by a previous item.
			convertView = View.inflate(parent.getContext(), R.layout.sync_friend_listitem_view , null);
		}
		avatarview = (ImageView) convertView.findViewById(R.id.sync_friend_listitem_avatar_image);
		Friendname = (EmojiTextView) convertView.findViewById(R.id.sync_friend_listitem_name);
		selectCheckbox = (CheckBox) convertView.findViewById(R.id.sync_friend_listitem_checkbox);
		action = (TextView) convertView.findViewById(R.id.sync_friend_listitem_action);
		FriendBase item = mFriendBaseList.get(position);
		convertView.setTag(item);
		String avatarurl = ApiConfig.getIconPicUrl(item.getBase().getHead().getPic_url(), item.getBase().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);
		String name = item.getBase().getshowName();
		Friendname.setEmojiText(name);
		if(mMatchMode == SYNCMODE.REGISTER){
			//register
			action.setVisibility(View.GONE);
			selectCheckbox.setVisibility(View.VISIBLE);
			// A null selection list shows every row unchecked.
			selectCheckbox.setChecked(mSelectedUser != null? mSelectedUser.contains(item) :false);
		}else if(mMatchMode == SYNCMODE.REGISTER_NOSTORE ){
			//register
			action.setVisibility(View.GONE);
			selectCheckbox.setVisibility(View.GONE);
		}else if(mMatchMode == SYNCMODE.NOSTORE){
			//no store
			action.setVisibility(View.GONE);
			selectCheckbox.setVisibility(View.GONE);
		}else if(mMatchMode == SYNCMODE.HAVESTROE){
			//have store, offer recommending it
			action.setVisibility(View.VISIBLE);
			selectCheckbox.setVisibility(View.GONE);
			// One listener serves all rows, so the friend is stored as the view's tag for onClick
			// to recover.
			action.setOnClickListener(this);
			action.setTag(item);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Reads the tag set on the action view in getView.
		FriendBase t = (FriendBase) v.getTag();
		RecommendUtils.recommendStore(mSyncFriendsFragment, t);
	}

}
