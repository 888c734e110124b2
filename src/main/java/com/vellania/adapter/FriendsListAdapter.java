/*
 * Shows friends grouped into lettered sections in a list with a pinned section header, optionally
 * with a checkbox on each row for picking friends. setData supplies four parallel structures: a
 * flat list that only sets the row count, a map from section key to that section's friends, the
 * ordered section keys, and each section's starting row. Every row lookup turns a flat position
 * into a section with a binary search over the starting rows, then into an offset inside that
 * section's list. setData must run before rows are drawn, because getView and the section lookups
 * read these fields without null checks. Tapping a row's share-count text opens that friend's
 * profile through onClick.
 */
package com.vellania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.sharecommentview.CommentViewTextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendsListAdapter extends BaseAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener,View.OnClickListener {

	/**
	 * Only getCount reads this list, so its size must equal the total of all lists in mMap or rows
	 * will index past a section.
	 */
	private List<FriendBase> mFriendBaseList;
	/**
	 * Checked by contains, so membership depends on FriendBase equality.
	 */
	private List<FriendBase>  mSelectedUser=null;
	/**
	 * Holds user ids, not FriendBase objects; rows whose id is listed get a disabled checkbox.
	 */
	private List<String> mUnSelectedUser=null;
	private Map<String, List<FriendBase>> mMap=null;
	private List<String> mSections;
	/**
	 * Ascending start row of each section, parallel to mSections; the first entry must be 0 for
	 * every row to resolve to a section.
	 */
	private List<Integer> mPositions;
	private boolean mSelectedMode=false;

	public FriendsListAdapter(Context context,boolean aISSelectMode) {
		mSelectedMode=aISSelectMode;
	}

	public void setData(List<FriendBase> aFriendBaseList,
			Map<String, List<FriendBase>> map, List<String> sections,
			List<Integer> positions) {
		mFriendBaseList = aFriendBaseList;
		mSections = sections;
		mPositions = positions;
		mMap = map;
		notifyDataSetChanged();
	}

	public void setSelectData( List<FriendBase>  aSelectedUser,List<String> aUnSelectedUser)
	{
		mSelectedUser=aSelectedUser;
		mUnSelectedUser=aUnSelectedUser;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return (mFriendBaseList == null) ? 0 : mFriendBaseList.size();
	}

	@Override
	public FriendBase getItem(int position) {
		FriendBase ret = null;
		try{
			// Any failure, such as a position out of range or data not yet set, is swallowed and
			// yields null. With positions [0, 3, 7], row 5 falls in section 1 and maps to index 5
			// - 3 = 2 of that section's list.
			int section = getSectionForPosition(position);
			ret = mMap.get(mSections.get(section)).get(
					position - getPositionForSection(section));
		}catch(Exception e){}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),R.layout.friend_listitem_view, null);
		}
		View grouptopview = convertView.findViewById(R.id.friend_listitem_header_margin_top);
		View groupView = convertView.findViewById(R.id.friend_listitem_header);
		TextView group = (TextView) convertView.findViewById(R.id.firendheadtext);
		EmojiTextView Friendname = (EmojiTextView) convertView.findViewById(R.id.friend_listitem_name);
		CheckBox selectCheckbox = (CheckBox)  convertView.findViewById(R.id.friend_listitem_checkbox);
		selectCheckbox.setVisibility(mSelectedMode?View.VISIBLE:View.GONE);

		CommentViewTextView   sharecountview = (CommentViewTextView) convertView.findViewById(R.id.friend_listitem_share_count);

		ImageView avatarview = (ImageView) convertView
				.findViewById(R.id.friend_listitem_avatar_image);

		int section = getSectionForPosition(position);

		// The inline group header appears only on the first row of each section.
		if (getPositionForSection(section) == position) {
			groupView.setVisibility(View.VISIBLE);
			grouptopview.setVisibility(View.VISIBLE);
			group.setText(mSections.get(section).toUpperCase(Locale.ENGLISH));
		} else {
			grouptopview.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
		}
		FriendBase item = mMap.get(mSections.get(section)).get(position - getPositionForSection(section));
		convertView.setTag(item);
		String avatarurl = ApiConfig.getIconPicUrl(item.getBase().getHead().getPic_url(), item.getBase().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);

		String name = item.getBase().getshowName();
		Friendname.setEmojiText(name);
		// When a recent value is present it is appended to the text after a comma; either way the
		// same click listener is attached.
		if(item.getRecent()!=null && item.getRecent().length()>0)
		{
			sharecountview.setShareText(item.getText()+","+item.getRecent());
			sharecountview.setOnClickListener(this);
		}else
		{
			sharecountview.setShareText(item.getText());
			sharecountview.setOnClickListener(this);
		}
		// onClick reads this tag as the user id to open.
		sharecountview.setTag(item.getBase().getUser_id());

		// When a selection list is set, the checkbox state follows it for every enabled row.
		if(mUnSelectedUser!=null && mUnSelectedUser.contains(item.getBase().getUser_id())){
			selectCheckbox.setEnabled(false);
		}else{
			selectCheckbox.setEnabled(true);
			if(mSelectedUser!=null){
				if(mSelectedUser.contains(item))
					selectCheckbox.setChecked(true);
				else
					selectCheckbox.setChecked(false);
			}
		}
		convertView.setTag(item);
		return convertView;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the first item the list's own inline header is on screen, so the pinned copy is
		// hidden.
		if (view instanceof PinnedHeaderListView) {
			if (firstVisibleItem == 0) {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.GONE);
			} else {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.VISIBLE);
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}
	}

	// 0: header gone, 1: header visible, 2: header pushed up
	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 outside the data, 2 on the first row of a section so the pinned header is
		// pushed up by the next one, and 1 otherwise.
		if (position < 0 || position >= getCount()) {
			return 0;
		}

		int section = getSectionForPosition(position);
		int nextsectionpos = getPositionForSection(section);
		if (nextsectionpos != -1 && position == nextsectionpos) {
			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		if (position == 0) {
			return;
		}
		// Uses the row above, so the pinned header names the section still scrolling away;
		// position 0 returned early, which keeps the index at 0 or above.
		int section = getSectionForPosition(position - 1);
		String title = (String) getSections()[section];
		((TextView) headerView.findViewById(R.id.firendheadtext)).setText(title.toUpperCase(Locale.ENGLISH));

	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 for a section outside the known starts.
		if (section < 0 || section >= mPositions.size()) {
			return -1;
		}
		return mPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// A miss returns -(insertionPoint) - 1, so -index - 2 is the section whose start comes
		// before the position. With positions [0, 3, 7] and row 5 the insertion point is 2, index
		// is -3, and the result is 3 - 2 = 1.
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

	@Override
	public void onClick(View v) {
		// Only the share-count view is handled; other ids do nothing.
		switch(v.getId()){
		   case R.id.friend_listitem_share_count:{
			   String userid=(String)v.getTag();
			   UserProfileUtils.showUserProfile(v.getContext(),userid);
		       break;
		   }
		}
	}

}
