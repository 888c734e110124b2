/*
 * Shows stores grouped into sections for a PinnedHeaderListView, with a header on the first row of
 * each section and a pinned header that follows scrolling. setData supplies three parallel
 * structures: section names, the ascending start position of each section, and a map from section
 * name to its stores. Each lookup turns a flat position into a section by binary search over those
 * starts, then indexes into that section's list. The order mode decides whether headers show the
 * section name or a rank label, and whether rows show a share view or a formatted add time.
 */
package com.vellania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.vellania.api.ApiConfig;
import com.vellania.database.store.FriendsStoreInfoUtils;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.util.PublicFunction;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {
	private Context mContext;
	private ContactsAdapterListener mContactsAdapterListener = null;
	/**
	 * Maps a section name to the stores in it; the row at flat position p is mMap.get(name).get(p
	 * - start of that section).
	 */
	private Map<String, List<StoreBase>> mMap;
	/**
	 * Start position of each section, ascending and index-aligned with mSections, e.g. [0, 3, 7]
	 * when the first two sections hold 3 and 4 stores.
	 */
	private List<Integer> mPositions;

	private List<String> mSections;
	private FriendsStoreInfoUtils.FriendsStoreInfoOrderBy mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
	public ContactsAdapter(Context context) {
		mContext = context;
	}

	public void setOnContactsAdapterListener(ContactsAdapterListener aContactsAdapterListener) {
		mContactsAdapterListener = aContactsAdapterListener;
	}

	/**
	 * @param aFriendsStoreInfoOrderBy  记录sections的具体情况.用于显示右边的标示
	 */
	public void setData(List<StoreBase> aStore, Map<String, List<StoreBase>> map, List<String> sections,
			List<Integer> positions,FriendsStoreInfoUtils.FriendsStoreInfoOrderBy aFriendsStoreInfoOrderBy) {
		// The positions must match the map sizes, since getCount counts the map while every lookup
		// uses the positions.
		mMap = map;
		mSections = sections;
		mPositions = positions;
		mFriendsStoreInfoOrderBy = aFriendsStoreInfoOrderBy;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Totals the sizes of all section lists; a null map gives 0, and an exception during the
		// sum returns the count reached so far.
		int count = 0;
		try {
			if (mMap != null) {
				for (String key : mMap.keySet()) {
					List<StoreBase> tData = mMap.get(key);
					if (tData != null && tData != null) {
						count += tData.size();
					}

				}
			}
		} catch (Exception e) {

		}

		return count;
	}

	@Override
	public StoreBase getItem(int position) {
		StoreBase base = null;
		try {
			// Any failure, such as a missing section key, yields null instead of throwing.
			int section = getSectionForPosition(position);
			base = mMap.get(mSections.get(section)).get(position - getPositionForSection(section));
		} catch (Exception e) {

		}
		return base;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.contactslistitem, null);
		}
		View groupview = convertView.findViewById(R.id.contacts_listitem_header_margin_top);
		TextView group = (TextView) convertView.findViewById(R.id.contacts_listitem_header_spellgroup);
		View headerview = convertView.findViewById(R.id.contacts_listitem_header);
		View headerlineview = convertView.findViewById(R.id.contacts_listitem_header_line);
		EmojiTextView shopname = (EmojiTextView) convertView.findViewById(R.id.contact_store_name);
		ImageView storeNameTuan = (ImageView) convertView.findViewById(R.id.contact_store_name_tuan);
		TextView shoplocation = (TextView) convertView.findViewById(R.id.shoplocation);
		ImageView avatarview = (ImageView) convertView.findViewById(R.id.contact_avatar_image);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		TextView share = (TextView) convertView.findViewById(R.id.share);
		ImageView starview = (ImageView) convertView.findViewById(R.id.contact_star);// 星
		TextView stayview = (TextView) convertView.findViewById(R.id.contact_stay);// 去过否

		// Only the first row of a section shows the inline header, margin and line; other rows
		// hide them because a recycled row may still have them visible.
		if (getPositionForSection(section) == position) {
			headerview.setVisibility(View.VISIBLE);
			headerlineview.setVisibility(View.VISIBLE);
			groupview.setVisibility(View.VISIBLE);
			String txt = mSections.get(section).toUpperCase();
			// The section name is upper-cased before the fujin check, so that section always shows
			// its name; other sections show the name only in A_Z order and a rank label in STAR or
			// TIME order.
			if(txt.equals(mContext.getString(R.string.fujin))){
				group.setText(txt);
			}else{
				if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z) {
					group.setText(txt);
				} else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR) {
					group.setText(R.string.rank_star);
				} else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
					group.setText(R.string.rank_time);
				}
			}
			
		} else {
			groupview.setVisibility(View.GONE);
			headerview.setVisibility(View.GONE);
			headerlineview.setVisibility(View.GONE);
		}

		StoreBase item = mMap.get(mSections.get(section)).get(position - getPositionForSection(section));
		
		Bitmap starBit = StarImageUtils.getStarBitmap(mContext, item.getSelfstar());
		starview.setImageBitmap(starBit);
		// Stayed stores show the wait-evaluate badge only while selfstar is 0; stores not stayed
		// always show the have-not-been badge.
		if (item.isStay()) {
			if (item.getSelfstar() == 0) {// 已经去过，但未评价
				stayview.setBackgroundResource(R.drawable.general_shop_wait_evaluate_bg);
				stayview.setVisibility(View.VISIBLE);
			} else {
				stayview.setVisibility(View.GONE);
			}
		} else {
			stayview.setBackgroundResource(R.drawable.general_shop_have_not_been_to_bg);
			stayview.setVisibility(View.VISIBLE);
		}

		storeNameTuan.setVisibility(item.isTuan() ? View.VISIBLE : View.GONE);
		storeNameTuan.setTag(item.getId());
		storeNameTuan.setOnClickListener(mOnClickListener);
		// The fujin section shows a share view; otherwise TIME order reuses that view for the
		// formatted add time, and any other case hides it.
		if (mSections.get(section).equals(mContext.getResources().getString(R.string.fujin))) {
			share.setVisibility(View.VISIBLE);
			share.setBackgroundResource(R.drawable.btn_contact_share_corner_bg);
			share.setTextColor(mContext.getResources().getColorStateList(R.color.btn_contact_share_textcolor));
			share.setText(R.string.share_food);
		} else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME) {
			share.setVisibility(View.VISIBLE);
			share.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			share.setTextColor(mContext.getResources().getColor(R.color.huise));
			int time = item.getAddtime();
			share.setText(PublicFunction.Calculate(mContext, time));
		} else {
			share.setVisibility(View.GONE);
		}
		String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(), item.getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);

		String phonetips = mContext.getResources().getString(R.string.callphone) + ":";
		String no_phone = mContext.getResources().getString(R.string.no_phone);
		String address_prefix = mContext.getResources().getString(R.string.address) + ":";
		// Uses the first phone only when the array, its first entry and that entry's text are all
		// present and non-empty; otherwise the no_phone text is shown.
		if(item.getPhone() != null && item.getPhone().length > 0 && item.getPhone()[0] != null
				&& item.getPhone()[0].getPhone() != null && item.getPhone()[0].getPhone().length() > 0){
			phone.setText(phonetips + PublicFunction.formatPhonenumber(null, item.getPhone()[0].getPhone()).trim());
		}else{
			phone.setText(phonetips + no_phone);
		}
		
		shopname.setEmojiText(item.getName());
		
		share.setTag(item);
		share.setOnClickListener(mOnClickListener);
		StoreAddressInfo location = item.getLocation().getAddress();
		String showaddress = address_prefix + location.getShowInfo();
		shoplocation.setText(showaddress);
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While position 0 is the first visible row the pinned header is hidden; otherwise it is
		// refreshed for the first visible row.
		if (view instanceof PinnedHeaderListView) {
			if (firstVisibleItem == 0) {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.GONE);
			} else {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.VISIBLE);
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}

		}

	}

	@Override
	public int getPinnedHeaderState(int position) {
		int realPosition = position;
		// 0: gone, 1: visible, 2: pushed up
		if (realPosition < 0 || position >= getCount()) {
			return 0;
		}

		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section);
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition) {
			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		String title;

		// The title comes from the row before position, so when position starts a section the
		// header still names the section above it; position 0 leaves the header text unchanged.
		int doposition = position - 1;
		if (doposition >= 0) {
			int section = getSectionForPosition(doposition);

			title = (String) getSections()[section];
			TextView headerview = (TextView) header.findViewById(R.id.contacts_listitem_header_spellgroup);
			String txt = title.toUpperCase();
			if(txt.equals(mContext.getString(R.string.fujin))){
				headerview.setText(txt);
			}else{
				if(mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z){
					headerview.setText(txt);
				}else if(mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR){
					headerview.setText(R.string.rank_star);
				}else if(mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME){
					headerview.setText(R.string.rank_time);
				}
			}
		}
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections give -1 instead of throwing.
		return (section < 0 || section >= mPositions.size()) ? -1 : mPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int rtns = -1;
		if(position >= 0 && position < getCount()){
			// An exact hit is a section start, and its index is the section. A miss returns
			// -(insertion point) - 1, and -rtns - 2 turns that into the index of the last start
			// below position: with starts [0, 3, 7], position 5 gives -3, then 1. Positions
			// outside 0..getCount-1 give -1.
			rtns =  Arrays.binarySearch(mPositions.toArray(), position);
			if (rtns < 0) {
				rtns = -rtns - 2;
			}
		}
		
		return rtns;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both branches read the tag set in getView: the StoreBase for share, and the store id
			// as an Integer for tuan.
			if (v.getId() == R.id.share) {

				if (mContactsAdapterListener != null)
					mContactsAdapterListener.onItemShareClick((StoreBase) v.getTag());
			} else if (v.getId() == R.id.contact_store_name_tuan) {
				int storeid = (Integer)v.getTag();
				PublicFunction.gotoTuan(mContext, storeid);
			}
		}
	};
}
