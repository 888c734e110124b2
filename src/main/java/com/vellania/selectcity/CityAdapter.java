package com.vellania.selectcity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.model.City;
import com.vellania.plistview.PinnedHeaderListView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 城市列表: 定位城市、热门城市, 然后按拼音首字母分组, 分组标题固定在顶部
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private Context mContext;
	private List<City> mCities;
	private Map<String, List<City>> mMap;
	private List<String> mSections;
	private List<Integer> mPositions;

	public CityAdapter(Context aContext) {
		mContext = aContext;
	}

	public void setData(List<City> aCities, Map<String, List<City>> aMap, List<String> aSections,
			List<Integer> aPositions) {
		mCities = aCities;
		mMap = aMap;
		mSections = aSections;
		mPositions = aPositions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCities == null ? 0 : mCities.size();
	}

	/** 按分组后的顺序取城市 */
	@Override
	public City getItem(int aPosition) {
		int tSection = getSectionForPosition(aPosition);
		return mMap.get(mSections.get(tSection)).get(aPosition - getPositionForSection(tSection));
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		if (aConvertView == null) {
			aConvertView = View.inflate(mContext, R.layout.city_select_item, null);
		}
		int tSection = getSectionForPosition(aPosition);
		TextView tGroup = (TextView) aConvertView.findViewById(R.id.city_select_item_group);
		if (getPositionForSection(tSection) == aPosition) {
			tGroup.setText(getSectionTitle(tSection));
			tGroup.setVisibility(View.VISIBLE);
		} else {
			tGroup.setVisibility(View.GONE);
		}
		((TextView) aConvertView.findViewById(R.id.city_select_item_name)).setText(getItem(aPosition).getCity());
		return aConvertView;
	}

	private String getSectionTitle(int aSection) {
		String tSection = mSections.get(aSection);
		if (CityListManager.GPSCITY.equals(tSection)) {
			return mContext.getString(R.string.select_city_gps_label);
		} else if (CityListManager.HOTCITY.equals(tSection)) {
			return mContext.getString(R.string.select_city_hot_label);
		}
		return tSection;
	}

	@Override
	public Object[] getSections() {
		return mSections == null ? new Object[0] : mSections.toArray();
	}

	@Override
	public int getPositionForSection(int aSection) {
		return mPositions != null && aSection >= 0 && aSection < mPositions.size() ? mPositions.get(aSection) : -1;
	}

	@Override
	public int getSectionForPosition(int aPosition) {
		int tIndex = Collections.binarySearch(mPositions, aPosition);
		return tIndex >= 0 ? tIndex : -tIndex - 2;
	}

	@Override
	public int getPinnedHeaderState(int aPosition) {
		if (aPosition < 0 || aPosition >= getCount()) {
			return 0;
		}
		int tNext = getPositionForSection(getSectionForPosition(aPosition) + 1);
		if (tNext != -1 && aPosition == tNext - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View aHeader, int aPosition, int aAlpha) {
		TextView tTitle = (TextView) aHeader.findViewById(R.id.city_select_group_item_title);
		tTitle.setText(getSectionTitle(getSectionForPosition(aPosition)));
	}

	@Override
	public void onScrollStateChanged(AbsListView aView, int aScrollState) {
	}

	@Override
	public void onScroll(AbsListView aView, int aFirstVisibleItem, int aVisibleItemCount, int aTotalItemCount) {
		if (aView instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) aView).configureHeaderView(aFirstVisibleItem);
		}
	}
}
