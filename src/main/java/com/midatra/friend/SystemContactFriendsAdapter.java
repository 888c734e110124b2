/*
 * Backs a sectioned contact-friend list. setData hands in the flat list together with the section
 * keys, each section's start row and a key-to-entries map, and every row is looked up through
 * those. getSectionForPosition and getPositionForSection translate between row positions and
 * sections. getView, the pinned-header callbacks and onScroll all use that mapping to decide where
 * headers show and what they say. Section keys "1" and "2" are shown as string resources rather
 * than as text, and clicks on a row's action button reach the registered
 * SystemContactFriendsAdapterListener with that row's ContactFriend.
 */
package com.midatra.friend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.database.friend.ContactFriendsInfoStorage;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ContactFriend;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.util.PublicFunction;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p/>
 * Description: 通讯录好友Adapter
 */
public class SystemContactFriendsAdapter extends FriendListBaseAdatper implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private Context context;
	private List<ContactFriend> mContactFriendList = null;
	private List<String> mSections;
	/**
	 * Start row of each section, in the same order as mSections and ascending, which the binary
	 * search in getSectionForPosition relies on.
	 */
	private List<Integer> mPositions;
	/**
	 * Entries per section key; getView reads rows from here, while getCount uses
	 * mContactFriendList, so the lists here must hold as many entries in total as that flat list.
	 */
	private Map<String, List<ContactFriend>> mMap;
	private SystemContactFriendsAdapterListener mSystemContactFriendsAdapterListener = null;

	public SystemContactFriendsAdapter(Context context) {
		this.context = context;

	}

	/**
	 * sections and positions must describe the keys of map in display order, with positions
	 * ascending, because getView looks each row up through all three.
	 */
	public void setData(List<ContactFriend> aFriendRequestList, Map<String, List<ContactFriend>> map, List<String> sections,
			List<Integer> positions) {
		this.mContactFriendList = aFriendRequestList;
		this.mMap = map;
		this.mSections = sections;
		this.mPositions = positions;
		notifyDataSetChanged();
	}
	
	/**
	 * Changes only the first entry whose base user id matches, skipping entries without a base; it
	 * neither notifies the list nor moves the entry to another section.
	 */
	public void setType(String aFriendID, int aType) {
		if (mContactFriendList != null) {
			for (ContactFriend tContactFriend : mContactFriendList) {
				if (tContactFriend.getBase() != null) {
					if (tContactFriend.getBase().getUser_id().equals(aFriendID)) {
						tContactFriend.setType(aType);
						break;
					}
				}
			}
		}
	}
	
	public void setSystemContactFriendsAdapterListener(
			SystemContactFriendsAdapterListener aSystemContactFriendsAdapterListener) {
		this.mSystemContactFriendsAdapterListener = aSystemContactFriendsAdapterListener;
	}

	/**
	 * 获取列表数量
	 */
	@Override
	public int getCount() {
		return mContactFriendList != null ? mContactFriendList.size() : 0;
	}

	/**
	 * 获取单条item
	 */
	@Override
	public Object getItem(int position) {
		// Indexes the flat list in the order given to setData, while getView takes its rows from
		// mMap by section.
		return mContactFriendList != null ? mContactFriendList.get(position) : null;
	}

	/**
	 * 获取item的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 获取Itemview
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.contact_friend_itemview, null);
		}
		boolean isSelf = false;
		
		// Computed once and reused both for the header check and to find the row's entry.
		final int section = getSectionForPosition(position);
		
		// 实例化组件
		TextView name = (TextView) view.findViewById(R.id.friendname);		
		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);	
		TextView contact_friend_tips = (TextView) view.findViewById(R.id.contact_friend_tips);
		TextView contact_friend_contactname = (TextView) view.findViewById(R.id.contact_friend_contactname);
		TextView add = (TextView) view.findViewById(R.id.add);
		TextView zhuangtai = (TextView) view.findViewById(R.id.zhuangtai);

        TextView group= (TextView)view.findViewById(R.id.contacts_listitem_header_spellgroup);
        //判断此列是否头一个,若是则需显示拼音组

        View headerview = view.findViewById(R.id.contacts_listitem_header);

        View headerlineview = view.findViewById(R.id.contacts_listitem_header_line);
        
		// Only the first row of a section shows the header, so a recycled view must have it hidden
		// again in the else branch.
		if (getPositionForSection(section) == position) {
			headerview.setVisibility(View.VISIBLE);
			headerlineview.setVisibility(View.VISIBLE);
			String txt = mSections.get(section).toUpperCase();
			if (txt.equals("1")) {
				group.setText(R.string.weitianjia);
			} else if (txt.equals("2")) {
				group.setText(R.string.yitianjia);
			} else {
				group.setText(txt);
			}
		} else {
			headerview.setVisibility(View.GONE);
			headerlineview.setVisibility(View.GONE);
		}
        
		// The offset within the section is the row position minus the section's start; e.g. starts
		// [0,2,5] and position 3 give section 1, entry 1.
		ContactFriend tContactFriend = mMap.get(mSections.get(section)).get(position - getPositionForSection(section));
		
		if (tContactFriend.getBase() != null) {
			if (tContactFriend.getBase().getHead() != null) {
				String avatarurl = ApiConfig.getIconPicUrl(tContactFriend.getBase().getHead().getPic_url(), tContactFriend.getBase().getHead().getPic_id());
				AsyncImageLoader.setAsynAvatarImages(avatar, avatarurl);
			} else {
				avatar.setImageResource(R.drawable.general_default_avatar);
			}
			// Rows for the signed-in user get neither the action button nor the status text
			// further down.
			isSelf = PublicFunction.getUserId().equals(tContactFriend.getBase().getUser_id());
			if (tContactFriend.getStoretotal() > 0) {
				contact_friend_tips.setVisibility(View.VISIBLE);
				// The string's % placeholder is replaced by the count, so a storetotal of 4 puts
				// "4" in its place.
				contact_friend_tips.setText(context.getString(R.string.profile_user_common_friends_collect).replace("%", ((tContactFriend.getStoretotal()) + "")));
			} else {
				contact_friend_tips.setVisibility(View.GONE);
			}
			contact_friend_contactname.setVisibility(View.VISIBLE);
			contact_friend_contactname.setText(context.getString(R.string.contact_friends_name) + tContactFriend.getBase().getName());
		} else {
			contact_friend_contactname.setVisibility(View.GONE);
			contact_friend_tips.setVisibility(View.VISIBLE);
			contact_friend_tips.setText(R.string.contact_friends_not_install);
			avatar.setImageResource(R.drawable.general_default_avatar);
		}
				
		name.setText(tContactFriend.getName());
		
		// Each of the three types shows either the action button (add or invite, styled
		// differently) or the status text, and hides the other view so a recycled row does not
		// keep the wrong one.
		if (tContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_ADD) {
			zhuangtai.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
			add.setText(R.string.top_right_menu_title);
			add.setTextColor(context.getResources().getColor(R.color.white));
			add.setBackgroundResource(R.drawable.btn_green_corner_bg);
		} else if (tContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD) {
			zhuangtai.setText(R.string.yitianjia);
			zhuangtai.setVisibility(View.VISIBLE);
			add.setVisibility(View.GONE);
		} else if (tContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_INVITE) {
			zhuangtai.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
			add.setText(R.string.invite);
			add.setTextColor(context.getResources().getColor(R.color.black));
			add.setBackgroundResource(R.drawable.btn_gray_corner_bg);
		}
		
		if (isSelf) {
			zhuangtai.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
		} else {
			// The tag carries the entry to mOnClickListener, which reads it back on click.
			add.setTag(tContactFriend);
			add.setOnClickListener(mOnClickListener);
		}
				
		view.setTag(tContactFriend);

		return view;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View aView) {
			// Only clicks from the add button are forwarded, and nothing happens when no listener
			// is set.
			if (aView.getId() == R.id.add) {
				ContactFriend tContactFriend = (ContactFriend) aView.getTag();
				if (mSystemContactFriendsAdapterListener != null) {
					mSystemContactFriendsAdapterListener.onOptionClick(tContactFriend);
				}
			}
		}
	};
	
	/**
	 * Both friend callbacks only change the type through setType, so rows redraw and regroup only
	 * after a later refresh.
	 */
	@Override
	public void onFriendAdd(String aUserID) {
		this.setType(aUserID, ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
	}
	
	@Override
	public void onFriendRemove(String aUserID) {
		this.setType(aUserID, ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_ADD);
	}
	
	// 实现OnscrollListener接口，重写2个方法
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (view instanceof PinnedHeaderListView) {
			// At the top, the first row draws its own header, so the pinned copy is hidden to
			// avoid showing it twice.
			if (firstVisibleItem == 0) {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.GONE);
			} else {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.VISIBLE);
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 如果存在固定顶部的头，此种方法必须实现
	// 返回值: 0 隐藏, 1 显示, 2 被推上
	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		if (realPosition < 0 || (position >= this.getCount())) {
			return 0;
		}

		int section = getSectionForPosition(realPosition);
		// This is the start of the row's own section, so 2 is returned exactly when the row begins
		// a section.
		int nextSectionPosition = getPositionForSection(section);
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition) { // 本Section的第一个Item
			return 2;
		}

		return 1;

	}

	/**
	 * 按前一个位置所在的分组设置固定头部的标题
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// With section starts [0,3], position 3 reads row 2 and titles the header with section 0;
		// position 0 leaves the header unchanged.
		int doposition = position - 1;
		if (doposition >= 0) {
			int section = getSectionForPosition(doposition);
			String title = (String) getSections()[section];

			TextView headerview = (TextView) header
					.findViewById(R.id.contacts_listitem_header_spellgroup);
			String txt = title.toUpperCase();
			if (txt.equals("1")) {
				headerview.setText(R.string.weitianjia);
			} else if (txt.equals("2")) {
				headerview.setText(R.string.yitianjia);
			} else {
				headerview.setText(txt);
			}
		}
	}

	@Override
	public Object[] getSections() {
		// Builds a new array on each call.
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if(section<0||section>=mPositions.size()){
			return -1;
		}

		return mPositions.get(section);

	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || (position >= this.getCount())) {
			return -1;
		}

		// The Object[] of Integers is searched by natural order. A miss returns -(insertion
		// point)-1, and -index-2 turns that into the section just before the insertion point. E.g.
		// with starts [0,3,7], position 5 gives -3 and so section 1, while position 3 is found at
		// index 1.
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

}
