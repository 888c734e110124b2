/*
 * Backs the store search list with a growing list of SearchStoreShare results. clear empties the
 * list for a new query, and addMore appends each page in arrival order. getLastOffset exposes the
 * last item's server offset, so the caller can ask for the next page. getView fills a recycled row
 * with the share's add time, optional food-name and content snippets rendered as HTML, and an icon
 * loaded asynchronously.
 */
package com.midatra.search;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.SearchStoreShare;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

public class StoreSearchAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Created once here and then changed in place; it is never reassigned.
	 */
	private ArrayList<SearchStoreShare> mSearchStoreInfoList = new ArrayList<SearchStoreShare>();

	public StoreSearchAdapter(Context aContext) {
		mContext = aContext;
	}

	@Override
	public int getCount() {
		return mSearchStoreInfoList != null ? mSearchStoreInfoList.size() : 0;
	}

	public void clear() {
		mSearchStoreInfoList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns 0 when the list is empty; otherwise the offset field of the last appended result.
	 */
	public int getLastOffset() {
		int ret = 0;
		if (mSearchStoreInfoList != null && mSearchStoreInfoList.size() > 0) {
			ret = mSearchStoreInfoList.get(mSearchStoreInfoList.size() - 1).getOffset();
		}
		return ret;
	}

	public void addMore(SearchStoreShare[] aSearchStoreShares) {
		// A null or empty page adds nothing, but still notifies the list.
		if (aSearchStoreShares != null && aSearchStoreShares.length > 0) {
			for (int i = 0; i < aSearchStoreShares.length; i++) {
				mSearchStoreInfoList.add(aSearchStoreShares[i]);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public SearchStoreShare getItem(int position) {
		// Out-of-range positions, such as the footer row, give null instead of throwing.
		if (position >= 0 && position < mSearchStoreInfoList.size()) {
			return mSearchStoreInfoList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled one to reuse.
			convertView = View.inflate(mContext, R.layout.store_search_listitem_view, null);
		}
		// Reads the list directly, so the position must be within getCount.
		SearchStoreShare tSearchStoreInfo = mSearchStoreInfoList.get(position);
		TextView titleview = (TextView) convertView.findViewById(R.id.store_search_listitem_title);
		TextView foodnameview = (TextView) convertView.findViewById(R.id.store_search_listitem_foodname);
		TextView shareinfoview = (TextView) convertView.findViewById(R.id.store_search_listitem_shareinfo);
		ImageView iconview = (ImageView) convertView.findViewById(R.id.store_search_listitem_icon);
		titleview.setText(PublicFunction.Calculate(mContext,
				tSearchStoreInfo.getSharebase().getAddtime()));
		// Each snippet row is set to GONE when its text is empty, so a recycled row does not keep
		// showing an earlier item's text.
		if (tSearchStoreInfo.getTips_foodname() != null && tSearchStoreInfo.getTips_foodname().length() > 0) {
			foodnameview.setVisibility(View.VISIBLE);
			foodnameview.setText(Html.fromHtml(mContext.getString(R.string.search_show_foodname_one) + tSearchStoreInfo.getTips_foodname()));
		} else {
			foodnameview.setVisibility(View.GONE);
		}
		if (tSearchStoreInfo.getTips_content() != null && tSearchStoreInfo.getTips_content().length() > 0) {
			shareinfoview.setVisibility(View.VISIBLE);
			shareinfoview.setText(Html.fromHtml(mContext.getString(R.string.search_show_share_one) + tSearchStoreInfo.getTips_content()));
		} else {
			shareinfoview.setVisibility(View.GONE);
		}
		// The icon URL is built from the share picture's URL and id, then loaded into the row
		// asynchronously.
		String url = ApiConfig.getIconPicUrl(tSearchStoreInfo.getSharebase().getPic().getPic_url(), tSearchStoreInfo.getSharebase().getPic().getPic_id());
		AsyncImageLoader.setAsynImage(iconview, url);
		return convertView;
	}
}
