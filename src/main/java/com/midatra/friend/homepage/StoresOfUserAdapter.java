/*
 * Adapts a map of a user's stores, grouped into named sections, into one flat, sectioned list for
 * a PinnedHeaderListView. setData supplies the map, the ordered section keys and each section's
 * start position; every row lookup turns a flat position into a section by binary search over
 * those starts, then into an offset within that section's list. getView shows a section header on
 * the first row of each section, then binds the store's logo, stars, phone or friend names, and
 * address. The scroll callbacks and the pinned-header methods use the same position-to-section
 * mapping to keep the floating header's title in step with the rows. A shared click listener
 * forwards share and group-buy clicks using the tag each row sets.
 */
package com.midatra.friend.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StarImageUtils;
import com.vellania.adapter.ContactsAdapterListener;
import com.vellania.api.ApiConfig;
import com.vellania.database.store.FriendsStoreInfoUtils.FriendsStoreInfoOrderBy;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendStoreBase;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.util.PublicFunction;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StoresOfUserAdapter extends BaseAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	/**
	 * Section key to that section's stores; getCount sums every list in it, so it must hold
	 * exactly the stores the positions describe.
	 */
	private Map<String, List<FriendStoreBase>> mMap;
	private Context mContext;
	private List<String> mSections;
	/**
	 * Flat start index of each section, parallel to mSections; it must be ascending for the binary
	 * search in getSectionForPosition.
	 */
	private List<Integer> mPositions;
	private ContactsAdapterListener mContactsAdapterListener = null;
	private FriendsStoreInfoOrderBy mFriendsStoreInfoOrderBy = FriendsStoreInfoOrderBy.A_Z;
	/**
	 * Substituted into the header of the section whose key equals R.string.fujin.
	 */
	private int mNewCount = 0;

	public StoresOfUserAdapter(Context context) {
		mContext = context;
	}

	public void setOnContactsAdapterListener(
			ContactsAdapterListener aContactsAdapterListener) {
		mContactsAdapterListener = aContactsAdapterListener;
	}

	/**
	 * Stores the given references without checking that sections, positions and map agree, then
	 * notifyDataSetChanged makes the list query count and rows again.
	 */
	public void setData(List<FriendStoreBase> aStore,
			Map<String, List<FriendStoreBase>> map, List<String> sections,
			List<Integer> positions,
			FriendsStoreInfoOrderBy aFriendsStoreInfoOrderBy,final int aNewCount) {
		this.mMap = map;
		this.mSections = sections;
		this.mPositions = positions;
		mFriendsStoreInfoOrderBy = aFriendsStoreInfoOrderBy;
		mNewCount = aNewCount;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		int count = 0;
		// Before setData the map is null, so the list sees zero rows and never asks for a view.
		if (mMap != null) {
			for (String key : mMap.keySet()) {
				List<FriendStoreBase> tData = mMap.get(key);
				if (tData != null) {
					count = count + tData.size();
				}
			}
			return count;
		} else {
			return count;
		}
	}

	@Override
	public FriendStoreBase getItem(int position) {

		// With starts [0,3,7], position 5 falls in section 1, so the item is index 5-3=2 of that
		// section's list.
		int section = getSectionForPosition(position);
		return mMap
				.get(mSections.get(section))
				.get(position - getPositionForSection(section));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener serves all rows and reads the tag set in getView: a StoreBase on the share
	 * view, an Integer store id on the group-buy icon.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share) {
				if (mContactsAdapterListener != null) {
					mContactsAdapterListener
							.onItemShareClick((StoreBase) v.getTag());
				}
			} else if (v.getId() == R.id.contact_store_name_tuan) {
				int storeid = ((Integer) v.getTag()).intValue();
				PublicFunction.gotoTuan(mContext, storeid);
			}

		}
	};

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final int section = getSectionForPosition(position);
		if (view == null) {

			LayoutInflater layoutinflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutinflater.inflate(R.layout.contactslistitem, null);
		}
		View groupview = view
				.findViewById(R.id.contacts_listitem_header_margin_top);
		TextView group = (TextView) view
				.findViewById(R.id.contacts_listitem_header_spellgroup);
		View headerview = view.findViewById(R.id.contacts_listitem_header);
		View headerlineview = view
				.findViewById(R.id.contacts_listitem_header_line);
		EmojiTextView shopname = (EmojiTextView) view
				.findViewById(R.id.contact_store_name);
		ImageView storeNameTuan = (ImageView) view
				.findViewById(R.id.contact_store_name_tuan);
		TextView shoplocation = (TextView) view
				.findViewById(R.id.shoplocation);
		ImageView avatarview = (ImageView) view
				.findViewById(R.id.contact_avatar_image);
		TextView phone = (TextView) view.findViewById(R.id.phone);
		TextView more_info = (TextView) view.findViewById(R.id.more_info);
		TextView share = (TextView) view
				.findViewById(R.id.share);
		ImageView starview = (ImageView) view
				.findViewById(R.id.contact_star);
		TextView stayview = (TextView) view
				.findViewById(R.id.contact_stay);
		View mainvcardview = view
				.findViewById(R.id.contacts_listitem_main);

		// Only a section's first row shows the header; other rows hide it explicitly, because a
		// recycled view may still have it visible.
		if (getPositionForSection(section) == position) {
			headerview.setVisibility(View.VISIBLE);
			headerlineview.setVisibility(View.VISIBLE);
			// The key is uppercased before comparing with R.string.fujin here, while the row
			// styling below compares the key unchanged.
			String txt = mSections.get(section).toUpperCase();
			if (txt
					.equals(mContext
							.getString(R.string.fujin))) {

				// String.replace swaps every "%" in the template for the count wrapped in a red
				// font tag, and Html.fromHtml renders that markup.
				group.setText(Html
						.fromHtml(mContext
								.getString(
										R.string.profile_user_store_listitem_new_count)
								.replace(
										"%",
										"<font color=\"red\">" + mNewCount
												+ "</font>")));
			} else {

				// Only A_Z order shows the section key; STAR and TIME orders show one fixed label
				// for every section.
				if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.A_Z) {
					group.setText(txt);
				} else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.STAR) {
					group.setText(R.string.rank_star);
				} else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.TIME) {
					group.setText(R.string.rank_time);
				} 

			}
			group.setVisibility(View.VISIBLE);
			groupview.setVisibility(View.VISIBLE);
		}else {
			headerview.setVisibility(View.GONE);
			groupview.setVisibility(View.GONE);
			headerlineview.setVisibility(View.GONE);
		}
		
		final FriendStoreBase tFriendStoreBase = mMap
				.get(mSections.get(section))
				.get(position - getPositionForSection(section));
		try {
			// Rows of the fujin section, and all rows in TIME order, show the relative time since
			// the store was added in the share view; other rows hide it.
			if (mSections.get(section).equals(
					mContext.getString(R.string.fujin))) {

                mainvcardview
                        .setBackgroundResource(R.drawable.homepage_contacts_item_new_bg);
                share.setVisibility(View.VISIBLE);
                share.setBackgroundColor(mContext.getResources().getColor(
                        R.color.transparent));
                share.setTextColor(mContext.getResources().getColor(
                        R.color.huise));
				int time = tFriendStoreBase.getAddtime();
				share.setText(PublicFunction.Calculate(mContext, time));
			} else {
                mainvcardview
                        .setBackgroundResource(R.drawable.homepage_contacts_item_bg);
                if (mFriendsStoreInfoOrderBy==FriendsStoreInfoOrderBy.TIME){
                    share.setVisibility(View.VISIBLE);
                    share.setBackgroundColor(mContext.getResources().getColor(
                            R.color.transparent));
                    share.setTextColor(mContext.getResources().getColor(
                            R.color.huise));
                    int time = tFriendStoreBase.getAddtime();
                    share.setText(PublicFunction.Calculate(mContext, time));
                }else {
                    share.setVisibility(View.GONE);
                }

			}

			StoreBase item = tFriendStoreBase.getStorebase();
			// The tag is read back by mOnClickListener to pass this store to onItemShareClick.
			share.setTag(item);
			share.setOnClickListener(mOnClickListener);

			Bitmap starBit = StarImageUtils.getStarBitmap(mContext, item.getStar());
			starview.setImageBitmap(starBit);

			if (item.getIs_add()==1) {
				stayview.setVisibility(View.VISIBLE);
                stayview.setBackgroundResource(R.drawable.general_shop_already_collect);
			} else
				stayview.setVisibility(View.GONE);

			storeNameTuan.setVisibility(item.isTuan() ? View.VISIBLE
					: View.GONE);
			// The id is boxed because onClick unboxes the tag as an Integer.
			storeNameTuan.setTag(Integer.valueOf(item.getId()));
			storeNameTuan.setOnClickListener(mOnClickListener);

			if (item.getLogo() != null) {
				String avatarurl = ApiConfig.getIconPicUrl(item.getLogo()
						.getPic_url(), item.getLogo().getPic_id());

				AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
			} else {
				// Clears the image so a recycled row does not keep the previous store's logo.
				avatarview.setImageDrawable(null);
			}

			// When friends share the store, their names plus "(total)" are shown, or the count
			// template when no names are given; otherwise the first phone number or the no-phone
			// text is shown.
			if (tFriendStoreBase.getUsertotal() > 0) {
				String showname = tFriendStoreBase.getUsernamelist();
				if (showname != null) {
					phone.setText(showname + "   ");
					more_info.setVisibility(View.VISIBLE);
					more_info.setText("(" + tFriendStoreBase.getUsertotal()
							+ ")");

				} else {
					more_info.setVisibility(View.GONE);
					phone.setText(mContext
							.getString(
									R.string.profile_user_store_listitem_count)
							.replace(
									"%",
									String.valueOf(tFriendStoreBase
											.getUsertotal())));
				}
			} else {
				more_info.setVisibility(View.GONE);
				String phonetips = mContext.getResources().getString(
						R.string.callphone)
						+ ":";
				String no_phone = mContext.getResources().getString(
						R.string.no_phone);

				// Each check guards the next: array present, non-empty, first entry present,
				// number present and non-empty.
				if (item.getPhone() != null
						&& item.getPhone().length > 0
						&& item.getPhone()[0] != null
						&& item.getPhone()[0].getPhone() != null
						&& item.getPhone()[0].getPhone().length() > 0) {

					phone.setText(phonetips
							+ PublicFunction.formatPhonenumber(null,
									item.getPhone()[0].getPhone()).trim());
				} else {
					phone.setText(phonetips + no_phone);
				}
			}

			shopname.setEmojiText(item.getName());

			String address_prefix = mContext.getResources().getString(
					R.string.address)
					+ ":";

			// A missing location or address leaves just the prefix.
			StoreAddressInfo location = item.getLocation() != null ? item
					.getLocation().getAddress() : null;

			String showaddress = address_prefix
					+ (location != null ? location.getShowInfo() : "");

			// The first ":" is taken, so a colon inside the prefix resource would move the start;
			// for "X:ab.c" the start is 2 and the end is 4.
			int indexstart = showaddress.indexOf(":") + 1;
			int indexend = showaddress.indexOf(".");
			// The part after the colon is coloured up to the first "." or to the end when there is
			// none; a "." at or before the start leaves the text plain.
			if (indexend == -1 || indexend > indexstart) {
				SpannableStringBuilder t = new SpannableStringBuilder(
						showaddress);
				if (indexend == -1) {
					t.setSpan(new ForegroundColorSpan(parent.getContext()
							.getResources()
							.getColor(R.color.theme_text_color)), indexstart,
							showaddress.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					t.setSpan(new ForegroundColorSpan(parent.getContext()
							.getResources()
							.getColor(R.color.theme_text_color)), indexstart,
							indexend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				shoplocation.setText(t);
			} else {
				shoplocation.setText(showaddress);
			}
		} catch (Exception e) {

		}

		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// At the top of the list the pinned header is hidden, since the first row already draws
		// its own header.
		if (view instanceof PinnedHeaderListView)
			if (firstVisibleItem == 0) {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.GONE);
			} else {
				((PinnedHeaderListView) view).setHeaderViewVisibility(View.VISIBLE);
				((PinnedHeaderListView) view)
						.configureHeaderView(firstVisibleItem);
			}
	}

	@Override
	public int getPinnedHeaderState(int position) {

		int realPosition = position;
		int i = 0;

		// 0: header gone, 1: header visible, 2: header pushed up
		if (realPosition < 0 || position >= getCount()) {
			i = 0;
		} else {
			// For a valid position, 2 means the row starts its section, so the pinned header is
			// pushed up; any other row gives 1.
			int section = getSectionForPosition(realPosition);
			int nextSectionPosition = getPositionForSection(section);
            i = (nextSectionPosition != -1 && realPosition == nextSectionPosition) ? 2
                    : 1;
		}
		return i;
	}

	@Override
	public void configurePinnedHeader(View header, int position,
                                      int alpha) {
        // The title is taken from the row above the given position, and nothing changes when that
        // row would be before the first.
        int doposition = position - 1;
        if (doposition >= 0) {
            int section = getSectionForPosition(doposition);
			String title = (String) getSections()[section];
			TextView headerview = (TextView) header
					.findViewById(R.id.contacts_listitem_header_spellgroup);
			String txt = title.toUpperCase();
			if (txt
					.equals(mContext
							.getString(R.string.fujin))) {
				// Same title rules as the in-row header in getView, so pinned and in-row headers
				// match.
				headerview.setText(Html
						.fromHtml(mContext
								.getString(
										R.string.profile_user_store_listitem_new_count)
								.replace(
										"%",
										"<font color=\"red\">" + mNewCount
												+ "</font>")));
			} else {
				if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.A_Z) {
					headerview.setText(txt);
				} else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.STAR) {
					headerview.setText(R.string.rank_star);
				} else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoOrderBy.TIME) {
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

		// An out-of-range section maps to position 0 instead of throwing.
		return (section < 0 || section >= mPositions.size()) ? 0 : mPositions
				.get(section).intValue();
	}

	@Override
	public int getSectionForPosition(int position) {

		int section = 0;

		// Out-of-range positions fall back to section 0.
		if (position < 0 || position >= getCount()) {
			section = 0;
		} else {
            // An exact hit gives the section starting there; if starts repeat for an empty
            // section, Arrays.binarySearch may return either.
            section = Arrays.binarySearch(mPositions.toArray(),
                    Integer.valueOf(position));
            // not a section start: use the section before the insertion point
            if (section < 0) {
                // A miss returns -(insertion point)-1; with starts [0,3,7] and position 5 that is
                // -3, and -(-3)-2 gives section 1.
                section = -section - 2;
            }
        }
        return section;
	}
}
