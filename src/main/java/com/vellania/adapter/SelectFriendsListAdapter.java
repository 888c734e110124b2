/*
 * Shows a friend list grouped into sections, with a pinned header on top and an optional selection
 * checkbox on each row. setData supplies four inputs: the flat list, used only for the row count;
 * a map from section key to that section's friends; the ordered section keys; and the start
 * position of each section. Every row lookup turns a flat position into a section index plus an
 * offset into that section's list. setSelectData marks which friends are checked and which user
 * ids are locked out. The adapter is also the scroll listener that shows and configures the
 * PinnedHeaderListView's floating header.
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

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.plistview.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectFriendsListAdapter extends BaseAdapter  implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,AbsListView.OnScrollListener {
	private List<FriendBase> mFriendBaseList;
	private Map<String, List<FriendBase>> mMap = null;
	/**
	 * mUnSelectedUser holds user ids, compared with getUser_id(), while mSelectedUser holds
	 * FriendBase objects compared through contains().
	 */
	private List<String> mSections ,mUnSelectedUser = null;
	/**
	 * Start position of each section in the flat list, in ascending order; entry i belongs to
	 * section key i.
	 */
	private List<Integer> mPositions;
	private List<FriendBase> mSelectedUser = null;
	private boolean mSelectedMode = false;
	
	public SelectFriendsListAdapter(Context pContext,boolean aISSelectMode) {
		super();
		mSelectedMode = aISSelectMode;
	}
	public void setData(List<FriendBase> aFriendBaseList, Map<String, List<FriendBase>> aFriendBaseMap,List<String> aSections,List<Integer> aPositions)
	{
		mFriendBaseList = aFriendBaseList;
		mMap = aFriendBaseMap;
		mSections = aSections;
		mPositions = aPositions;
		this.notifyDataSetChanged();
	}
	
	public void setSelectData(List<FriendBase> aSelectedUser,List<String> aUnSeletectedUser)
	{
		mSelectedUser=aSelectedUser;
		mUnSelectedUser=aUnSeletectedUser;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return null!=mFriendBaseList?mFriendBaseList.size():0;
	}
	@Override
	public FriendBase getItem(int position) {
		FriendBase fb = null;
		// Any failure while resolving the position, such as a missing map entry, is swallowed, and
		// null is returned.
		try {
			int section = getSectionForPosition(position);
			// For example, with starts [0, 3, 7], position 5 falls in section 1 at offset 5 - 3 =
			// 2.
			int pos = position - getPositionForSection(section);
			fb = mMap.get(mSections.get(section)).get(pos);
		} catch (Exception e) {
		}
		
		return fb;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (null == convertView) {
			convertView = View.inflate(parent.getContext(), R.layout.friend_listitem_view, null);			
		}
		View groupTopView = convertView.findViewById(R.id.friend_listitem_header_margin_top);
		TextView group = (TextView) convertView.findViewById(R.id.firendheadtext);
		EmojiTextView  friendname = (EmojiTextView) convertView.findViewById(R.id.friend_listitem_name);
		CheckBox  selectCheckbox = (CheckBox) convertView.findViewById(R.id.friend_listitem_checkbox);
		// In non-selection mode the checkbox is removed from the layout entirely.
		selectCheckbox.setVisibility(mSelectedMode?View.VISIBLE:View.GONE);
		TextView  sharecount= (TextView) convertView.findViewById(R.id.friend_listitem_share_count);
		sharecount.setVisibility(View.GONE);
		ImageView imageview = (ImageView)convertView.findViewById(R.id.friend_listitem_avatar_image);
		// Only the first row of a section shows the inline header and its top margin; every other
		// row hides both.
		if (getPositionForSection(section) == position) {
			group.setVisibility(View.VISIBLE);
			groupTopView.setVisibility(View.VISIBLE);
			group.setText(mSections.get(section).toUpperCase(Locale.ENGLISH));
		} else {
			group.setVisibility(View.GONE);
			groupTopView.setVisibility(View.GONE);
		}
		FriendBase friendbase = mMap.get(mSections.get(section)).get(position - getPositionForSection(section));	
		// The tag holds the bound friend rather than a view holder, so the child views are looked
		// up again on every call.
		convertView.setTag(friendbase);
		String url= ApiConfig.getIconPicUrl(friendbase.getBase().getHead().getPic_url(), friendbase.getBase().getHead().getPic_id());
		AsyncImageLoader.setAsynAvatarImages(imageview, url);
		String name = friendbase.getBase().getshowName();
		friendname.setEmojiText(name);
		// A locked-out user id gets a disabled, unchecked box. Any other friend gets an enabled
		// box, checked exactly when it is in the selected list. If no selected list has been set,
		// the checked state is left as it was.
		if(mUnSelectedUser!=null&&mUnSelectedUser.contains(friendbase.getBase().getUser_id()))
		{
			selectCheckbox.setEnabled(false);
			selectCheckbox.setChecked(false);
		}
		else
		{
			selectCheckbox.setEnabled(true);
			if(mSelectedUser!=null)
			{
				if(mSelectedUser.contains(friendbase))
				{
					selectCheckbox.setChecked(true);
				}
				else {
					selectCheckbox.setChecked(false);
				}
			}
		}
		return convertView;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			// The header is hidden while the first row is at the top, because that row shows its
			// own inline header.
			if(firstVisibleItem==0)
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.GONE);
			else 
			{
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.VISIBLE);
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
				
			}
		}
	}
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: header gone, 1: header visible, 2: header pushed up
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		int section = getSectionForPosition(position);

		// Another section is in "push" mode, we need to push the existing
		// header out of the way (if applicable)
		int nextSectionPosition = getPositionForSection(section + 1);
		// Returning 2 on the last row of a section lets the next header push the pinned one up.
		// With starts [0, 3, 7], position 6 gives 2 because 6 == 7 - 1. In the last section the
		// next start is -1, so the state stays 1.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
	}
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// get section index
		if (position == 0) {
			// Position 0 is skipped because onScroll hides the header there.
			return;
		}
		int sectionNum = getSectionForPosition(position);
		// get value with section index
		String title = (String) getSections()[sectionNum];
		((TextView) header.findViewById(R.id.firendheadtext)).setText(title
					.toUpperCase(Locale.ENGLISH));
		return;
	}
	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}
	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections give -1, including the one-past-last section that
		// getPinnedHeaderState asks for.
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
		// when not a section start, the section is the one before the insertion point
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}
}
