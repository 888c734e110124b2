/*
 * Builds the grouped results of one global search. setData rebuilds the shared row list from three
 * SearchStore arrays in a fixed order: user stores, then friend stores, then nearby stores. Each
 * section gets row type 1, 2 or 3, a heading on its first row, and a show-more flag on its last
 * row if the section was truncated. getView binds each row into a recycled search_listitem_view
 * and stores the store id, the StoreBase or the row type as view tags. onClick reads those tags
 * back and forwards the tap to the GlobalSearchItemListener given to setGlobalSearchItemListener;
 * until one is set, taps are ignored.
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
 * 全局搜索Adapter
 * 
 */
public class GlobalSearchAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context mContext = null;		
	/**
	 * Rows in display order, replaced as a whole on each setData call.
	 */
	private ArrayList<SearchStoreInfo> mSearchStoreInfoList = new ArrayList<SearchStoreInfo>();
	private GlobalSearchItemListener mGlobalSearchItemListener = null;
	
	/**
	 * 构造函数
	 * @param aContext 上下文句柄
	 */
	public GlobalSearchAdapter(Context aContext)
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
	 * 设置数据
	 * @param aFriendStores 搜索的相关联系人
	 * @param aUserStore 搜索的个性化用户
	 * @param aNearbyStore 搜索的附近用户
	 * @param aFriendStoreCount 原相关联系人总数没有截取的
	 * @param aNearbyStoreCount 原附近用户总数没有截取的
	 */
	public void setData(SearchStore[] aFriendStores, SearchStore[] aNearbyStore, SearchStore[] aUserStore, int aFriendStoreCount, int aNearbyStoreCount)
	{
		// Previous results are dropped first, so a new search never mixes with the last one.
		mSearchStoreInfoList.clear();
		
		// User stores come first with type 1. They never get a show-more flag, because no total
		// count is passed in for them.
		if(aUserStore != null && aUserStore.length > 0)
		{
			for(int i=0; i<aUserStore.length ;i++)
			{
				SearchStore t = aUserStore[i];
				String address = t.getTips_address();
				String storename = t.getTips_storename();
				// A non-empty tip address or tip name overwrites that field of the result's own
				// StoreBase in place, and the store card later displays it.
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

				tSearchStoreInfo.setStore(t);
				//只有第一个项显示标题
				if(i == 0)
					tSearchStoreInfo.setTitle(mContext.getString(R.string.search_my_contacts));
				
				// Type 1 matches neither show-more branch in onClick; these rows never show that
				// button anyway.
				tSearchStoreInfo.setType(1);
				
				mSearchStoreInfoList.add(tSearchStoreInfo);
			}
		}
		
		// Friend stores follow with type 2, and their first row carries the section heading.
		if(aFriendStores != null && aFriendStores.length > 0)
		{
			for(int i=0; i<aFriendStores.length ;i++)
			{
				SearchStore t = aFriendStores[i];
				String address = t.getTips_address();	
				String storename = t.getTips_storename();
				
				if(address !=null && address.length() > 0)
				{
					t.getStorebase().getLocation().setAddressforsearch(address);
				}
				if(storename !=null && storename.length() > 0)
				{
					t.getStorebase().setName(storename);
				}
				
				// havemore starts false and is set to true below only on the last row of a
				// truncated section. For example, 3 rows with a count of 10 flag index 2, while 3
				// rows with a count of 3 flag no row.
				SearchStoreInfo tSearchStoreInfo = new SearchStoreInfo();
				//  处理显示更多按钮
				tSearchStoreInfo.setHavemore(false);

				tSearchStoreInfo.setStore(t);
				//只有第一个项显示标题
				if(i == 0)
					tSearchStoreInfo.setTitle(mContext.getString(R.string.search_friends_contacts));
				//处理显示更多按钮
				if(i == aFriendStores.length - 1 && aFriendStoreCount > aFriendStores.length)
					tSearchStoreInfo.setHavemore(true);
				
				tSearchStoreInfo.setType(2);
				
				mSearchStoreInfoList.add(tSearchStoreInfo);
			}
		}
		
		// Nearby stores come last with type 3, the only type for which getView shows a distance.
		// Their show-more flag follows the same rule, using aNearbyStoreCount.
		if(aNearbyStore != null && aNearbyStore.length > 0)
		{
			for(int i=0; i<aNearbyStore.length ;i++)
			{
				SearchStore t = aNearbyStore[i];
				String address = t.getTips_address();	
				String storename = t.getTips_storename();
				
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

				tSearchStoreInfo.setStore(t);
				//只有第一个项显示标题
				if(i == 0)
					tSearchStoreInfo.setTitle(mContext.getString(R.string.search_nearby_contacts));
				//处理显示更多按钮
				if(i == aNearbyStore.length - 1 && aNearbyStoreCount > aNearbyStore.length)
					tSearchStoreInfo.setHavemore(true);
				
				
				tSearchStoreInfo.setType(3);
				
				mSearchStoreInfoList.add(tSearchStoreInfo);
			}
		}
		
		// The list is redrawn once, after all three sections have been added.
		notifyDataSetChanged();
		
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
		// Rows are recycled, so every field below is set or hidden on each call; otherwise content
		// from an earlier row would stay on screen.
		if(convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.search_listitem_view, null);
		}
		
		SearchStoreInfo tSearchStoreInfo = mSearchStoreInfoList.get(position);

		// This adapter toggles only the heading text and never touches the title divider line.
		View moretoplin = convertView.findViewById(R.id.search_listitem_showmore_top_line);
		View morebottomline = convertView.findViewById(R.id.search_listitem_showmore_bottom_line);
		//主要信息（原来对应店名那块）
		RelativeLayout mainview = (RelativeLayout) convertView.findViewById(R.id.search_listitem_main);
		// An empty container means a freshly inflated row, so the card is built once. A reused row
		// holds its card at index 0, which is rebound to this item.
		if(mainview.getChildCount() == 0){
			View storeVcard = StoreUtils.getSearchStoreVcardView(parent.getContext(), tSearchStoreInfo, true);
			mainview.addView(storeVcard);
		}else{
			StoreUtils.updateSearchStoreVcardView(mainview.getChildAt(0), tSearchStoreInfo);
		}
		
		TextView mainviewinfo = (TextView) convertView.findViewById(R.id.search_listitem_main_info);	
		// Only type 3 rows, which are nearby stores, show a distance: the string is parsed to an
		// int and then formatted.
		if(tSearchStoreInfo.getType() == 3)
		{
			mainviewinfo.setVisibility(View.VISIBLE);
			String distanceshow = PublicFunction.formatDistance(PublicFunction.String2int(tSearchStoreInfo.getStore().getDistance()));				
			mainviewinfo.setText(distanceshow);
		}else{
			mainviewinfo.setVisibility(View.GONE);
		}
		
		// onClick casts this tag back to Integer for onStoreClick.
		mainview.setTag(tSearchStoreInfo.getStore().getStorebase().getId());		
		mainview.setOnClickListener(this);

		//标题设置
		TextView titleview = (TextView) convertView.findViewById(R.id.search_listitem_title);		
		if(tSearchStoreInfo.getTitle() != null && tSearchStoreInfo.getTitle().length() > 0)
		{				
			titleview.setVisibility(View.VISIBLE);
			titleview.setText(tSearchStoreInfo.getTitle());
		}else
		{
			titleview.setVisibility(View.GONE);
		}	
			
		
		//设置主题
		TextView foodinfoview = (TextView) convertView.findViewById(R.id.search_listitem_foodinfo);
		boolean showline = false;
		// The food line needs both a positive count and non-empty content. Each '%' in the
		// template is replaced by the count (count 5 turns 'x%' into 'x5'), the content is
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
		// The listener and the tag are set even on a hidden line, so a recycled row always carries
		// this row's StoreBase.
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
		// onClick reads this row type: 2 asks for more friend stores and 3 for more nearby stores,
		// matching the types that setData assigns.
		showmoreview.setTag(tSearchStoreInfo.getType());

		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// Views are told apart by id, and each branch returns after handling its tap.
		if(v.getId() == R.id.search_listitem_main){
			int storeid = (Integer) v.getTag();
			
			if(mGlobalSearchItemListener != null)
			{
				mGlobalSearchItemListener.onStoreClick(storeid);
			}
			return;
		}
		
		if(v.getId() == R.id.search_listitem_foodinfo || v.getId() == R.id.search_listitem_shareinfo){
			StoreBase tStoreBase = (StoreBase) v.getTag();
			if(mGlobalSearchItemListener != null)
			{
				mGlobalSearchItemListener.onStoreSearchClick(tStoreBase);
			}	
			return;
		}
		
		if(v.getId() == R.id.search_listitem_showmore){
			int type = (Integer) v.getTag();						
			if(mGlobalSearchItemListener != null){
				if(type == 2){
					mGlobalSearchItemListener.onMoreFriendStoreClick();
				}else if(type == 3){
					mGlobalSearchItemListener.onMoreNearbyStoreClick();
				}
			}
			return;
		}
			
		
	}
}
