package com.vellania.selectcity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.database.city.CityInfoStorage;
import com.vellania.model.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市搜索结果: 城市名含搜索词, 或拼音以搜索词开头
 */
public class SearchCityAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private List<City> mAllCities;
	private List<City> mResultCities = new ArrayList<City>();
	private Filter mFilter;

	public SearchCityAdapter(Context aContext, List<City> aCities) {
		mContext = aContext;
		mAllCities = aCities;
	}

	@Override
	public int getCount() {
		return mResultCities.size();
	}

	@Override
	public City getItem(int aPosition) {
		return mResultCities.get(aPosition);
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
		((TextView) aConvertView.findViewById(R.id.city_select_item_name)).setText(getItem(aPosition).getCity());
		return aConvertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence aConstraint) {
					List<City> tList = new ArrayList<City>();
					String tKey = aConstraint == null ? "" : aConstraint.toString().trim().toLowerCase(Locale.ENGLISH);
					if (tKey.length() > 0 && mAllCities != null) {
						for (City t : mAllCities) {
							String tPinyin = t.getPinyin() == null ? "" : t.getPinyin().toLowerCase(Locale.ENGLISH);
							// 定位城市和热门城市的拼音已换成分组标记(CityListManager): 用保存的拼音
							if (tPinyin.equals(CityListManager.GPSCITY) || tPinyin.equals(CityListManager.HOTCITY)) {
								tPinyin = CityInfoStorage.getInstance().getCity(t.getCity()).getPinyin().toLowerCase(Locale.ENGLISH);
							}
							if (t.getCity().contains(tKey) || tPinyin.startsWith(tKey)) {
								tList.add(t);
							}
						}
					}
					FilterResults tResults = new FilterResults();
					tResults.values = tList;
					tResults.count = tList.size();
					return tResults;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence aConstraint, FilterResults aResults) {
					mResultCities = (List<City>) aResults.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
