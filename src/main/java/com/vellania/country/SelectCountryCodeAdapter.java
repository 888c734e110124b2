package com.vellania.country;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.plistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家/地区区号列表: 按首字母分组(分组标题固定在顶部), 输入搜索词时只列出名称或区号含该词的项
 */
public class SelectCountryCodeAdapter extends BaseAdapter implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private Context mContext;
	private CountyCodeManager mManager;
	private List<CountyCodeData> mShowList;
	private boolean mSearching = false;

	public SelectCountryCodeAdapter(Context aContext) {
		mContext = aContext;
		mManager = CountyCodeManager.getInstance(aContext);
		mShowList = mManager.getCountyCodeDataList();
	}

	/** aContent 为空时显示全部 */
	public void setSearchContent(String aContent) {
		mSearching = aContent != null && aContent.trim().length() > 0;
		if (!mSearching) {
			mShowList = mManager.getCountyCodeDataList();
		} else {
			String tKey = aContent.trim();
			mShowList = new ArrayList<CountyCodeData>();
			for (CountyCodeData t : mManager.getCountyCodeDataList()) {
				if (t.mName.contains(tKey) || t.mCode.contains(tKey)) {
					mShowList.add(t);
				}
			}
		}
		notifyDataSetChanged();
	}

	public CountyCodeData getClickInfo(int aPosition) {
		return mShowList.get(aPosition);
	}

	@Override
	public int getCount() {
		return mShowList.size();
	}

	@Override
	public CountyCodeData getItem(int aPosition) {
		return mShowList.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		if (aConvertView == null) {
			aConvertView = View.inflate(mContext, R.layout.account_select_country_area_item, null);
		}
		CountyCodeData tData = getItem(aPosition);
		TextView tGroup = (TextView) aConvertView.findViewById(R.id.country_area_item_group);
		int tSection = getSectionForPosition(aPosition);
		if (!mSearching && getPositionForSection(tSection) == aPosition) {
			tGroup.setText(mManager.getCountyCodeKeyList().get(tSection));
			tGroup.setVisibility(View.VISIBLE);
		} else {
			tGroup.setVisibility(View.GONE);
		}
		((TextView) aConvertView.findViewById(R.id.country_area_item_name)).setText(tData.mName);
		((TextView) aConvertView.findViewById(R.id.country_area_item_code)).setText(tData.mCode);
		return aConvertView;
	}

	@Override
	public Object[] getSections() {
		return mManager.getCountyCodeKeyListArray();
	}

	@Override
	public int getPositionForSection(int aSection) {
		List<Integer> tPositions = mManager.getCountyCodeKeyPositionsList();
		if (aSection < 0 || aSection >= tPositions.size()) {
			return -1;
		}
		return tPositions.get(aSection);
	}

	@Override
	public int getSectionForPosition(int aPosition) {
		List<Integer> tPositions = mManager.getCountyCodeKeyPositionsList();
		int tSection = 0;
		for (int i = 0; i < tPositions.size(); i++) {
			if (tPositions.get(i) <= aPosition) {
				tSection = i;
			}
		}
		return tSection;
	}

	@Override
	public int getPinnedHeaderState(int aPosition) {
		if (mSearching || aPosition < 0 || aPosition >= getCount()) {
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
		TextView tTitle = (TextView) aHeader.findViewById(R.id.country_area_group_item_title);
		tTitle.setText(mManager.getCountyCodeKeyList().get(getSectionForPosition(aPosition)));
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
