/*
 * Backs a list of extra search results that grows page by page. Each addMore call wraps
 * SearchStore results in SearchStoreInfo rows, appends them to the shared list and refreshes the
 * list view. getView binds one row into a recycled search_listitem_view and stores a store id, a
 * StoreBase or a row type as view tags. onClick reads those tags back and tells the registered
 * GlobalSearchItemListener which store or section was tapped; with no listener set, taps do
 * nothing.
 */
package com.midatra.search;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.model.SearchStore;
import com.vellania.model.StoreBase;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;

/**
 * 搜索更多的Adapter
 * 
 */
public class GlobalMoreSearchAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context mContext = null;		
	/**
	 * Rows in display order. The list is only ever appended to and never cleared, so every page
	 * loaded so far stays visible.
	 */
	private ArrayList<SearchStoreInfo> mSearchStoreInfoList = new ArrayList<SearchStoreInfo>();
	/**
	 * Stays null until setGlobalSearchItemListener is called, and onClick checks for null before
	 * every call.
	 */
	private GlobalSearchItemListener mGlobalSearchItemListener = null;
	
	/**
	 * 构造函数
	 * @param aContext 上下文句柄
	 */
	public GlobalMoreSearchAdapter(Context aContext)
	{
		mContext = aContext;
	}
			
	@Override
	public int getCount() {
		return mSearchStoreInfoList != null ? mSearchStoreInfoList.size() : 0;
	}

	/**
	 * 设置搜索项监听器
	 * @param aGlobalSearchItemListener 搜索项监听器
	 */
	public void setGlobalSearchItemListener(GlobalSearchItemListener aGlobalSearchItemListener)
	{
		mGlobalSearchItemListener = aGlobalSearchItemListener;
	}	
	
	/**
	 * 增加更多数据
	 * @param aSearchStores 搜索到的店铺
	 */
	public void addMore(SearchStore[] aSearchStores)
	{		
		// A null or empty array adds no rows, but the refresh below still runs.
		if(aSearchStores != null && aSearchStores.length>0)
		{
			for(int i=0; i<aSearchStores.length ;i++)
			{
				SearchStore t = aSearchStores[i];
				String address = t.getTips_address();	
				String storename = t.getTips_storename();
				
				// A non-empty tip address or tip name overwrites that field of the result's own
				// StoreBase in place, so the card built in getView shows it. Null or empty tips
				// leave the original values.
				if(address !=null && address.length() > 0)
				{
					t.getStorebase().getLocation().setAddressforsearch(address);
				}
				if(storename !=null && storename.length() > 0)
				{
					t.getStorebase().setName(storename);
				}
				
				SearchStoreInfo tSearchStoreInfo = new SearchStoreInfo();
				//  处理显示更多按钮
				tSearchStoreInfo.setHavemore(false);

				// Rows added here get no title, setType is not called, and havemore stays false,
				// so getView keeps the show-more view and its divider hidden for them.
				tSearchStoreInfo.setStore(t);
				mSearchStoreInfoList.add(tSearchStoreInfo);
			}
		}
		
		// Makes the ListView ask getCount again and redraw the visible rows.
		notifyDataSetChanged();
		
	}
	
	public int getLastOffset()
	{
		// Returns the offset of the store in the last row, or 0 while the list is empty. For
		// example, if the last appended store has offset 40, this returns 40.
		return (mSearchStoreInfoList != null && mSearchStoreInfoList.size() > 0) ? mSearchStoreInfoList.get(mSearchStoreInfoList.size() - 1).getStore().getOffset() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Rows are recycled: a view is inflated only when the ListView has none to reuse. Every
		// field below must therefore be set on each call, including hiding views, or content from
		// an earlier row would stay on screen.
		if(convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.search_listitem_view, null);
		}
		
		SearchStoreInfo tSearchStoreInfo = mSearchStoreInfoList.get(position);

		View titleline = convertView.findViewById(R.id.search_listitem_title_line);
		View moretoplin = convertView.findViewById(R.id.search_listitem_showmore_top_line);
		View morebottomline = convertView.findViewById(R.id.search_listitem_showmore_bottom_line);
		//主要信息（原来对应店名那块）
		RelativeLayout mainview = (RelativeLayout) convertView.findViewById(R.id.search_listitem_main);
		// An empty container means a freshly inflated row, so the store card is built and added
		// once. A reused row already holds its card at index 0, which is simply rebound to this
		// item.
		if(mainview.getChildCount() == 0)
		{
			View storeVcard = StoreUtils.getSearchStoreVcardView(parent.getContext(), tSearchStoreInfo, true);
			mainview.addView(storeVcard);
		}else
		{
			StoreUtils.updateSearchStoreVcardView(mainview.getChildAt(0), tSearchStoreInfo);
		}
		
		TextView mainviewinfo = (TextView) convertView.findViewById(R.id.search_listitem_main_info);	
		// Only type 3 rows show the distance line. The distance string is parsed to an int and
		// then formatted by PublicFunction.
		if(tSearchStoreInfo.getType() == 3)
		{
			mainviewinfo.setVisibility(View.VISIBLE);
			String distanceshow = PublicFunction.formatDistance(PublicFunction.String2int(tSearchStoreInfo.getStore().getDistance()));				
			mainviewinfo.setText(distanceshow);
		}else
		{
			mainviewinfo.setVisibility(View.GONE);
		}
		
		// onClick casts this tag back to Integer and passes it to onStoreClick.
		mainview.setTag(tSearchStoreInfo.getStore().getStorebase().getId());		
		mainview.setOnClickListener(this);

		//标题设置
		TextView titleview = (TextView) convertView.findViewById(R.id.search_listitem_title);		
		if(tSearchStoreInfo.getTitle() != null && tSearchStoreInfo.getTitle().length() > 0)
		{				
			titleline.setVisibility(View.VISIBLE);
			titleview.setVisibility(View.VISIBLE);
			titleview.setText(tSearchStoreInfo.getTitle());
		}else
		{
			titleline.setVisibility(View.GONE);
			titleview.setVisibility(View.GONE);
		}	
			
		
		//设置主题
		TextView foodinfoview = (TextView) convertView.findViewById(R.id.search_listitem_foodinfo);
		boolean showline = false;
		// The food line appears only with a positive count and non-empty content. Each '%' in the
		// template is replaced by the count (count 3 turns 'a%b' into 'a3b'), the content is
		// appended, and the result is parsed as HTML.
		if(tSearchStoreInfo.getStore().getFood_total() > 0 && tSearchStoreInfo.getStore().getFood_content() != null && tSearchStoreInfo.getStore().getFood_content().length() > 0)
		{
			showline = true;
			foodinfoview.setVisibility(View.VISIBLE);
			foodinfoview.setText(Html.fromHtml(mContext.getString(R.string.search_show_foodname).replace("%", String.valueOf(tSearchStoreInfo.getStore().getFood_total())) + tSearchStoreInfo.getStore().getFood_content()));
		}else
		{
			foodinfoview.setVisibility(View.GONE);
		}		
		// The listener and the StoreBase tag are set even when the line is hidden, so a recycled
		// row never keeps another store's tag.
		foodinfoview.setOnClickListener(this);
		foodinfoview.setTag(tSearchStoreInfo.getStore().getStorebase());
	
		//设置share主题
		TextView shareinfoview = (TextView) convertView.findViewById(R.id.search_listitem_shareinfo);
		if(tSearchStoreInfo.getStore().getShare_total() > 0 && tSearchStoreInfo.getStore().getShare_content() != null && tSearchStoreInfo.getStore().getShare_content().length() > 0)
		{			
			showline = true;
			shareinfoview.setVisibility(View.VISIBLE);
			shareinfoview.setText(Html.fromHtml(mContext.getString(R.string.search_show_share).replace("%", String.valueOf(tSearchStoreInfo.getStore().getShare_total())) + tSearchStoreInfo.getStore().getShare_content()));
		}else
		{
			shareinfoview.setVisibility(View.GONE);
		}
		shareinfoview.setOnClickListener(this);
		shareinfoview.setTag(tSearchStoreInfo.getStore().getStorebase());
		
		// The top divider shows when at least one of the food and share lines is visible.
		moretoplin.setVisibility(showline ? View.VISIBLE : View.GONE);
		
		//显示更多
		TextView showmoreview = (TextView) convertView.findViewById(R.id.search_listitem_showmore);
		showmoreview.setVisibility(tSearchStoreInfo.isHavemore() ? View.VISIBLE : View.GONE);
		morebottomline.setVisibility(tSearchStoreInfo.isHavemore() ? View.VISIBLE : View.GONE);
		showmoreview.setOnClickListener(this);
		// onClick maps this type tag to a listener call: 1 asks for more friend stores, 2 for more
		// nearby stores, and any other value does nothing.
		showmoreview.setTag(tSearchStoreInfo.getType());

		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Views are told apart by id, and each branch returns once it has handled the tap.
		if(v.getId() == R.id.search_listitem_main)
		{
			int storeid = (Integer) v.getTag();
			
			if(mGlobalSearchItemListener != null)
			{
				mGlobalSearchItemListener.onStoreClick(storeid);
			}
			return;
		}
		
		if(v.getId() == R.id.search_listitem_foodinfo || v.getId() == R.id.search_listitem_shareinfo)
		{
			StoreBase tStoreBase = (StoreBase) v.getTag();
			if(mGlobalSearchItemListener != null)
			{
				mGlobalSearchItemListener.onStoreSearchClick(tStoreBase);
			}	
			return;
		}
		
		if(v.getId() == R.id.search_listitem_showmore)
		{
			int type = (Integer) v.getTag();						
			if(mGlobalSearchItemListener != null)
			{
				if(type == 1)
				{
					mGlobalSearchItemListener.onMoreFriendStoreClick();
				}else if(type == 2)
				{
					mGlobalSearchItemListener.onMoreNearbyStoreClick();
				}
			}
			return;
		}
			
		
	}
}
