/*
 * Adapter for a store list grouped into lettered sections, with a pinned section header and a
 * checked state per store. setData supplies four parallel structures: the flat store list, which
 * sets the row count; a map from section key to that section's stores; the ordered section keys;
 * and each section's starting row, which must ascend for the binary search. Each row is read from
 * the map by section and offset, so the map lists must hold the same stores in the same order as
 * the flat list. The selection list is held by reference and matched by store id, and scroll
 * events are forwarded to PinnedHeaderListView.configureHeaderView.
 */
package com.vellania.share.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.model.StoreBase;
import com.vellania.plistview.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectShareStoreAdapter extends BaseAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	private List<StoreBase> mStoreBaseList;

	private Map<String, List<StoreBase>> mMap;

	private List<String> mSections;

	/**
	 * Starting row of each section in ascending order; for example [0, 3, 7] means sections begin
	 * at rows 0, 3 and 7.
	 */
	private List<Integer> mPositions;
	
	/**
	 * Held by reference, so changes made to the list elsewhere appear after the next
	 * notifyDataSetChanged.
	 */
	private List<StoreBase> mSelected = null;
	
	private ShareStoreItemViewHolderInterface mShareStoreItemViewHolderInterface = null;

	public SelectShareStoreAdapter(ShareStoreItemViewHolderInterface aShareStoreItemViewHolderInterface) {
		super();
		
		this.mShareStoreItemViewHolderInterface = aShareStoreItemViewHolderInterface;
	}

	/**
	 * Nothing is validated or copied here; the section and position lookups dereference these
	 * lists, so this must run before any row is drawn.
	 */
	public void setData(List<StoreBase> aStoreBaseList,
			Map<String, List<StoreBase>> map, List<String> sections,
			List<Integer> positions) {
		mStoreBaseList = aStoreBaseList;
		mMap = map;
		mSections = sections;
		mPositions = positions;
		notifyDataSetChanged();
	}
	
	public void setSelectData(List<StoreBase> aStoreBases) {
		mSelected = aStoreBases;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mStoreBaseList != null) ? mStoreBaseList.size() : 0;
	}

	@Override
	public StoreBase getItem(int position) {
		// Returns null for out-of-range positions instead of throwing.
		return ((mStoreBaseList != null) && ((position >= 0) && (position < mStoreBaseList
				.size()))) ? mStoreBaseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareStoreItemViewHolder holder = null;
		if (convertView == null) {
			holder = new ShareStoreItemViewHolder(parent.getContext());
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (ShareStoreItemViewHolder) convertView.getTag();
		}
		String perfix = null;
		int section = getSectionForPosition(position);
		// Only the first row of a section shows the header letter. With positions [0, 3, 7], row 3
		// starts section 1 and gets its uppercase key, while row 4 gets null.
		if (getPositionForSection(section) == position) {
			String code = mSections.get(section);
			perfix = code.toUpperCase(Locale.ENGLISH);
		}
		// The offset inside the section selects the store: with positions [0, 3, 7], row 5 is in
		// section 1 and is item 5 - 3 = 2 of that section's list.
		StoreBase c = mMap.get(mSections.get(section)).get(
				position - getPositionForSection(section));
		holder.setData(c, isContains(c), perfix,mShareStoreItemViewHolderInterface);
		return convertView;
	}

	/**
	 * Linear scan over the selection by store id; a null or empty selection means unchecked.
	 */
	private boolean isContains(StoreBase c) {
		boolean ret = false;
		if (mSelected != null && mSelected.size() > 0) {
			for (StoreBase item : mSelected) {
				if (item.getId() == c.getId()) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * 判断PinnedHeaderView显示的位置
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: hidden, 1: visible, 2: pushed up by the next section header
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		int section = getSectionForPosition(position + 1);
		if (section != -1) {
			int nextSectionPosition = getPositionForSection(section);
			if (nextSectionPosition != -1
					&& position == nextSectionPosition - 1) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * SectionIndexer 通过某一项显示对应的PinnedHeaderView的显示段字符
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Any failure, such as lookups before setData has run, is swallowed and leaves the header
		// text as it was.
		if (position >= 0) {
			try {
				int section = getSectionForPosition(position);
				String title = (String) getSections()[section];
				TextView textView = (TextView) header
						.findViewById(R.id.firendheadtext);
				textView.setText(title.toUpperCase(Locale.ENGLISH));
			} catch (Exception ex) {

			}

		}
	}

	@Override
	public Object[] getSections() {
		// Builds a new array on every call.
		return mSections.toArray();
	}

	/**
	 * SectionIndexer 通过字符显示对应的段落
	 * mSections中的字符分段下在mPositions中的位置（应该没有重复字符）的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections map to -1.
		return (section >= 0 && section < mPositions.size()) ? mPositions
				.get(section) : -1;
	}

	@Override
	public int getSectionForPosition(int position) {

		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// An exact hit means the position starts that section. Otherwise binarySearch returns
		// -(insertionPoint) - 1, so -index - 2 is the preceding section: with positions [0, 3, 7],
		// position 5 gives -3, and then 3 - 2 = 1.
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}
}
