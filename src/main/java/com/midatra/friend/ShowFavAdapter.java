/*
 * Shows a friend list grouped into letter sections under a pinned header. setData supplies four
 * prebuilt pieces that must agree: a flat list that only sets the count, a map from section key to
 * that section's friends, the sorted section keys, and each section's start position. Rows are
 * looked up through the map, not the flat list. getSectionForPosition binary-searches the start
 * positions, and getView, getItem and the pinned-header methods all build on that lookup together
 * with getPositionForSection. The adapter also listens to scrolling to hide the pinned header at
 * the top of the list and refresh it elsewhere.
 */
package com.midatra.friend;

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
import com.vellania.sharecommentview.CommentViewTextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShowFavAdapter extends BaseAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private List<FriendBase> mFriendBaseList; 
	private List<String> mSections; // 存放存在的汉语拼音首字母
	private List<Integer> mPositions; // 存放存在汉语拼音首字母在Item中的位置
	private Map<String, List<FriendBase>> mMap = null;

	public void setData(List<FriendBase> aFriendBaseList,
			Map<String, List<FriendBase>> aMap , List<String> aSections,
			List<Integer> aPositions) {
		mFriendBaseList = aFriendBaseList;
		mSections = aSections;
		mPositions = aPositions;
		mMap = aMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mFriendBaseList != null) ? mFriendBaseList.size() : 0;
	}

	@Override
	public FriendBase getItem(int position) {
		FriendBase aFriendBase = null;
		try {
			// The index within a section is the position minus the section's start. With starts
			// [0, 3, 5], position 4 is section 1 and entry 1 of that section's list; any lookup
			// failure, such as no data yet, returns null.
			int section = getSectionForPosition(position);
			aFriendBase = mMap.get(mSections.get(section)).get(
					position - getPositionForSection(section));
		} catch (Exception e) {
		}
		return aFriendBase;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (convertView == null)
			convertView = View.inflate(parent.getContext(),
					R.layout.friend_listitem_view, null);
		View topView = convertView.findViewById(R.id.friend_listitem_header_margin_top);
		View headerGroup = convertView.findViewById(R.id.friend_listitem_header);
		TextView header = (TextView) convertView.findViewById(R.id.firendheadtext);
		EmojiTextView nameView = (EmojiTextView) convertView.findViewById(R.id.friend_listitem_name);
		CheckBox selectCB = (CheckBox)convertView.findViewById(R.id.friend_listitem_checkbox);
		// Hidden on every row, including recycled views, because this list has no selection.
		selectCB.setVisibility(View.GONE);
		CommentViewTextView shareCountview = (CommentViewTextView)convertView.findViewById(R.id.friend_listitem_share_count); 
		ImageView avatarview = (ImageView) convertView.findViewById(R.id.friend_listitem_avatar_image);
		// Only the first row of each section shows the inline letter header, in upper case; the
		// other rows hide it, and recycled views need this reset.
		if (getPositionForSection(section) == position) {
			headerGroup.setVisibility(View.VISIBLE);
			topView.setVisibility(View.VISIBLE);
			header.setText(mSections.get(section).toUpperCase(Locale.ENGLISH));
		} else {
			topView.setVisibility(View.GONE);
			headerGroup.setVisibility(View.GONE);
		}
		FriendBase aFriendBase = mMap.get(mSections.get(section)).get(
				position - getPositionForSection(section));
		convertView.setTag(aFriendBase);
		String avatarurl = ApiConfig.getIconPicUrl(aFriendBase.getBase()
				.getHead().getPic_url(), aFriendBase.getBase().getHead()
				.getPic_id());
		AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);
		String name = aFriendBase.getBase().getshowName();
		nameView.setEmojiText(name);
		// The recent entry, when non-empty, is joined to the text with a comma.
		if (aFriendBase.getRecent() != null && aFriendBase.getRecent().length() > 0 ) {
			shareCountview.setShareTextforfriend(aFriendBase.getText() + "," + aFriendBase.getRecent());
		} else {
			shareCountview.setShareTextforfriend(aFriendBase.getText());
		}
		convertView.setTag(aFriendBase);
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			// At the very top the first row's own inline header is visible, so the pinned copy is
			// hidden to avoid showing the letter twice.
			if (firstVisibleItem == 0)
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.GONE);
			else {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.VISIBLE);
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// With starts [0, 3, 5], position 3 is a section start and returns 2, position 4 returns
		// 1, and anything outside 0..count-1 returns 0.
		int realPosition = position;
		if (realPosition < 0
				|| (position >= getCount())) {
			// header gone
			return 0;
		}

		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section);
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition) {
			// header pushed up
			return 2;
		}
		// header visible
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		// The title comes from the row above, position - 1, so while a new section's first row
		// pushes the header up it still shows the previous letter. For example, with starts [0, 3]
		// and position 3, the header shows section 0. At position 0 the text is left as it was.
		if (realPosition != 0) {
			int section = getSectionForPosition(realPosition - 1);
			String title = (String) getSections()[section];
			((TextView) header.findViewById(R.id.firendheadtext)).setText(title
					.toUpperCase(Locale.ENGLISH));
		}
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	/**
	 * 方法说明：position所在字母的list的首个元素位置
	 * 
	 * @param aSectionIndex
	 * @return int
	 */
	@Override
	public int getPositionForSection(int aSectionIndex) {
		// An out-of-range section index gives -1, which getPinnedHeaderState checks for.
		if (aSectionIndex < 0 || aSectionIndex >= mPositions.size()) {
			return -1;
		}
		return mPositions.get(aSectionIndex);
	}

	/**
	 * 方法说明：右侧字母List的索引
	 * 
	 * @param aPosition
	 * @return int
	 */
	@Override
	public int getSectionForPosition(int aPosition) {
		// An out-of-range position gives -1, and getPositionForSection(-1) also yields -1.
		if ((aPosition < 0) || (aPosition >= getCount())) {
			return -1;
		}

		// Binary search needs mPositions in ascending order, which holds because each start adds
		// the previous section's size.
		int index = Arrays.binarySearch(mPositions.toArray(), aPosition);

		/*
		 * Consider this example: section positions are 0, 3, 5; the supplied
		 * position is 4. The section corresponding to position 4 starts at
		 * position 3, so the expected return value is 1. Binary search will not
		 * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
		 * To get from that number to the expected value of 1 we need to negate
		 * and subtract 2.
		 */
		return index >= 0 ? index : -index - 2;
	}
}
