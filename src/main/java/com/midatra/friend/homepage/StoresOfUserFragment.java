/*
 * Shows the stores linked to one user, or to all friends, as a sectioned list with a pinned
 * header, a search header row and a side letter bar, sortable by A_Z, STAR or TIME. onViewCreated
 * works out whose stores to show, builds the views and starts a load through StoresOfUserManager,
 * which has this fragment registered as its observer. When onComplete fires, the manager's list,
 * map, sections and positions are copied into fields and passed to the adapter. A handler message
 * then refreshes the adapter, and tuan store IDs are fetched at most once every twelve hours. The
 * letter bar is shown only in A_Z order and only when rows exist.
 */
package com.midatra.friend.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileActivity.PROFILETYPE;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.adapter.ContactsAdapterListener;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetGroupStoreIdListener;
import com.vellania.country.SelectCountryCodeListSideBar;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.store.FriendsStoreInfoUtils;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendProfile;
import com.vellania.model.FriendStoreBase;
import com.vellania.model.StoreBase;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.search.SearchableActivity;
import com.vellania.search.SearchableUtils;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

import java.util.List;
import java.util.Map;

public class StoresOfUserFragment extends BaseFragment implements   View.OnClickListener,
                                                                   OnDataLoadComplete,
                                                                   AdapterView.OnItemClickListener,
                                                                   ContactsAdapterListener,
                                                                   AdapterView.OnItemLongClickListener{
	
	private static final String TAG = "StoresOfUserFragment";
	
	/**
	 * Message code posted by onComplete; onHandleMessage reacts to it by calling
	 * notifyDataSetChanged on the adapter, so the list redraw runs on the handler rather than
	 * inside the load callback.
	 */
	private static int HANDLER_STORE_REFRESH_CHANGED = 1;
	
	/**
	 * Created once in onViewCreated with this fragment added as observer, and removed and nulled
	 * in onDestroy so a later view can build a fresh one.
	 */
	private StoresOfUserManager     mStoresOfUserManager;         //联系人
	private StoresOfUserAdapter     mContactsAdapter;             //显示的adapter
	
	/**
	 * These four fields are replaced together in onComplete and handed to the adapter as one set;
	 * they stay null until the first load completes, which is what initView passes to the adapter.
	 */
	private List<FriendStoreBase>    mStore;                      //显示的联系人
	private Map<String, List<FriendStoreBase>> mMap;              //显示联系人的Map
	private List<String>              mSections;                  //可以显示到拼音表上的头
	private List<Integer>             mPositions;                 //每个字头在List的位置
	
	private View mHeaderView                                = null;  //顶部view
	
	private View mLoadingView                               = null; //加载中的view
	private View mEmptyView                                 = null; //数据为空时的view
	
	private PinnedHeaderListView mShopListView;
	private SelectCountryCodeListSideBar mLetter;               //小拼音表
	
	/**
	 * Only assigned in onCreateOptionsMenu; onOptionsItemSelected uses it without a null check, so
	 * it relies on the menu having been built.
	 */
	private MenuItem mMenuItem                              = null;
	
	/**
	 * Starts as A_Z, but onViewCreated overwrites it from the stored config value before the first
	 * load.
	 */
	private FriendsStoreInfoUtils.FriendsStoreInfoOrderBy mFriendsStoreInfoOrderBy  = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
	/**
	 * Either a friend's user ID or the literal "all_friends" in SHOWALLSTORE mode; back() tests
	 * for that literal, the search intent passes it on, and it is saved across recreation.
	 */
	private String mBelong2UserID                          = null;

	
	private PROFILETYPE mProfileType                        = PROFILETYPE.FRIENDS;

	/**
	 * Sets the rank icon to match the current order. The manager's rank type is re-applied only
	 * when the adapter already has rows, so a menu built before the first load does not re-sort an
	 * empty list. The letter bar is made visible only for A_Z with rows, and hidden for STAR and
	 * TIME.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.stores_of_user_menu, menu);
		menu.removeItem(R.id.search);                         // the list's header searches here
		menu.removeItem(R.id.action_add_new_store);
		mMenuItem                                          = menu.findItem(R.id.store_of_user_rank);
		if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z){
			mMenuItem.setIcon(R.drawable.general_title_button_cate_shop_letters_rank);

			if (mContactsAdapter != null && mContactsAdapter.getCount() > 0 && mStoresOfUserManager != null){
				mStoresOfUserManager.setRankType(mFriendsStoreInfoOrderBy);
			}
			if (mContactsAdapter != null && mContactsAdapter.getCount() > 0 && mLetter != null) {
				mLetter.setVisibility(View.VISIBLE);
			}
		}
		else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR){
			mMenuItem.setIcon(R.drawable.general_title_button_cate_shop_star_rank);
			if (mContactsAdapter != null && mContactsAdapter.getCount() > 0 && mStoresOfUserManager != null){
				mStoresOfUserManager.setRankType(mFriendsStoreInfoOrderBy);
			}
			if (mLetter != null) {
				mLetter.setVisibility(View.GONE); 
			}
		}
		else if (mFriendsStoreInfoOrderBy == FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME){
			mMenuItem.setIcon(R.drawable.general_title_button_cate_shop_time_rank);
			if (mContactsAdapter != null && mContactsAdapter.getCount() > 0 && mStoresOfUserManager != null){
				mStoresOfUserManager.setRankType(mFriendsStoreInfoOrderBy);
			}
			if (mLetter != null) {
				mLetter.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each rank item acts only when it differs from the current order: it updates the field, the
	 * icon and the manager's rank type, and shows the letter bar for A_Z only. Picking the order
	 * already in use changes nothing but still returns true. The home item goes to back(), and
	 * unknown items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean lReturn                     = true;
		if (item.getItemId() == android.R.id.home) {                    //返回
			back();
	     }
		else if (item.getItemId() == R.id.store_of_user_rank_a_z) {                         //根据字母排序
			if (mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z){
				mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
				mMenuItem.setIcon(R.drawable.general_title_button_cate_shop_letters_rank);
				mStoresOfUserManager.setRankType(mFriendsStoreInfoOrderBy);
				mLetter.setVisibility(View.VISIBLE);
			}
		} 
		else if (item.getItemId() == R.id.store_of_user_rank_time) {                  //根据时间排序
			if (mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME){
				mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME;
				mMenuItem.setIcon(R.drawable.general_title_button_cate_shop_time_rank);
				mStoresOfUserManager.setRankType(mFriendsStoreInfoOrderBy);
				mLetter.setVisibility(View.GONE); 
			}
		}
		else if (item.getItemId() == R.id.store_of_user_rank_star){                  //根据星级排序
			if (mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR){
				mFriendsStoreInfoOrderBy = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR;
				mMenuItem.setIcon(R.drawable.general_title_button_cate_shop_star_rank);
				mStoresOfUserManager.setRankType(mFriendsStoreInfoOrderBy);	
				mLetter.setVisibility(View.GONE); 
			}
		}
		else {
			lReturn = super.onOptionsItemSelected(item);
		}

		return lReturn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRootView is the inherited root that initView later searches for every child view, so it
		// must be set here first.
		mRootView                                      = inflater.inflate(R.layout.all_friend_contacts_layout, container, false);
		return mRootView;
	}
	
	/**
	 * Encodes the profile type as 0 FRIENDS, 1 SEARCHUSER, 2 SHOWALLSTORE, the same numbers
	 * onViewCreated decodes. If no key is written, getInt returns 0 on restore, so the type comes
	 * back as FRIENDS. A null user ID is not stored and is read back as null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mBelong2UserID != null){
			outState.putString("belong2userid", mBelong2UserID);
		}
		if (mProfileType == PROFILETYPE.FRIENDS){
			outState.putInt("ProfileType", 0);
		}
		else if (mProfileType == PROFILETYPE.SEARCHUSER){
			outState.putInt("ProfileType", 1);
		}
		else if (mProfileType == PROFILETYPE.SHOWALLSTORE){
			outState.putInt("ProfileType", 2);
		}
	}
	
	/**
	 * On a fresh start the host is cast to UserProfileActivity and asked for the profile type.
	 * SHOWALLSTORE uses "all_friends" and a fixed title. Other types replace "[TA]" in the title
	 * with the friend's show name and use the friend's user ID. On recreation both values come
	 * from the saved bundle instead. Views are then built, the manager is created if absent, the
	 * sort order is read and the load starts.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if  (savedInstanceState == null){
		
		    mProfileType                               = ((UserProfileActivity)getBaseActivity()).getProfileType();	
		    if (mProfileType  == PROFILETYPE.SHOWALLSTORE){
		    	mBelong2UserID                         =  "all_friends";
		    	setTitle(R.string.profile_user_store_title2); 
		    }
		    else{
				FriendProfile  mFriendProfile          = ((UserProfileActivity)getBaseActivity()).getFriendProfile();
				setTitle(getString(R.string.profile_user_store_title).replace("[TA]", mFriendProfile.getUserInfo().getshowName())); 
				mBelong2UserID                         = mFriendProfile.getUserInfo().getUser_id();
		    }
		    					
   		} else {
   			int tProfileType                          = savedInstanceState.getInt("ProfileType");
   			if (tProfileType == 0){
   				mProfileType                           = PROFILETYPE.FRIENDS;
   			}
   			else if (tProfileType == 1){
   				mProfileType                           = PROFILETYPE.SEARCHUSER;
   			}
   			else if (tProfileType == 2){
   				mProfileType                           = PROFILETYPE.SHOWALLSTORE;
   			}
   			
			mBelong2UserID                             = savedInstanceState.getString("belong2userid");
		}
		
		initView();
		if (mStoresOfUserManager == null){
			mStoresOfUserManager                       = new StoresOfUserManager(getActivity(), mBelong2UserID);
			mStoresOfUserManager.addObserver(this);
		}
				
		// Config "0" maps to A_Z, "1" to STAR and "2" to TIME. A missing value forces A_Z, while
		// any other non-null text keeps the field's current value.
		String type                                    = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ORDER_BY_TYPE);
		if (type != null){
			if (type.equals("0")){
				mFriendsStoreInfoOrderBy               = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;
			}
			else if (type.equals("1")){
				mFriendsStoreInfoOrderBy               = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.STAR;
			}
			else if (type.equals("2")){
				mFriendsStoreInfoOrderBy               = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.TIME;
			}
		}
		else{
			mFriendsStoreInfoOrderBy                   = FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z;	
		}
		
		if (mStoresOfUserManager != null){
			// The load result arrives later through onComplete, which is also where the loading
			// view is hidden.
			mStoresOfUserManager.initStoreList(mFriendsStoreInfoOrderBy);
		} 
	}
	
	/** 
	 * 初始化团购信息（距上次获取不足12小时则跳过）
	 */
	private void initTuanInfo(){		
		// Fetches only when no time is stored or twelve hours (43,200,000 ms) have passed.
		// Example: last fetch at T and now T + 11 h gives a difference of 39,600,000, so the fetch
		// is skipped; at T + 12 h the difference is 43,200,000 and the fetch runs.
		boolean isready                                   = true;
		  String getTuanTime                              = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_GET_TUAN_TIME);		
		  if (getTuanTime != null){
			  long lasttime                               = Long.valueOf(getTuanTime);
			  if (PublicFunction.getCurrentTime() - lasttime  >= 12 * 60 * 60 * 1000 ){
				  isready                                 = true;
			  }
			  else{
				  isready                                 = false;
			  }
		  }
		  
		  if (isready){
			  ApiStore.getInstance().getGroupStoreId(getBaseActivity(), new OnGetGroupStoreIdListener(){
	
					/* (non-Javadoc)
					 * @see com.vellania.api.listener.OnGetGroupStoreIdListener#onSuccess(int[])
					 */
					@Override
					public void onSuccess(int[] aStoreIDs) {
						// The timestamp is written only on success, so after a failure the next
						// onComplete tries again.
						ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_GET_TUAN_TIME, String.valueOf(PublicFunction.getCurrentTime()));
						StoreInfoStorage.getInstance().setStoreTuanInfo(aStoreIDs);
						updateTuan(aStoreIDs);
					}
	
					/* (non-Javadoc)
					 * @see com.vellania.api.listener.OnGetGroupStoreIdListener#onFailure(java.lang.String)
					 */
					@Override
					public void onFailure(String aResponseCode) {}
			  });
		  }
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		mShopListView                                      = (PinnedHeaderListView)mRootView.findViewById(R.id.store_list);
		// The header becomes a list row, which is why onItemClick subtracts getHeaderViewsCount()
		// from the tapped position.
		mHeaderView                                        = View.inflate(getBaseActivity(), R.layout.all_contacts_listview_header_view, null);
		mHeaderView.findViewById(R.id.contact_listview_search).setOnClickListener(this);
		// The friend and store count line is shown only in SHOWALLSTORE mode; any missing config
		// count is replaced by empty text.
		mHeaderView.findViewById(R.id.contact_listview_count).setVisibility(mProfileType == PROFILETYPE.SHOWALLSTORE ? View.VISIBLE : View.GONE);
		if (mProfileType == PROFILETYPE.SHOWALLSTORE){
			TextView   txtview                             = (TextView)mHeaderView.findViewById(R.id.contact_listview_count_view);
			String friendscount                            = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_COUNT);
			String   storecount                            = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_STORE_COUNT);
            String content                                 = getString(R.string.all_friend_store_info).replace("[friendcount]", friendscount == null ? "" : friendscount).replace("[storecount]", storecount == null ? "" : storecount);
			txtview.setText(content);
		
		}
		
		mShopListView.addHeaderView(mHeaderView);
		
		// The adapter is built once and first receives the still-null data with a new-add count of
		// 0; onComplete later gives it the real data.
		if (mContactsAdapter == null){
			mContactsAdapter                               = new StoresOfUserAdapter(getActivity());
			mContactsAdapter.setData(mStore, mMap, mSections, mPositions, mFriendsStoreInfoOrderBy, 0);
		}
		
		mLoadingView                                       = mRootView.findViewById(R.id.contact_list_loading);
		mEmptyView                                         = mRootView.findViewById(R.id.store_list_empty);
		
		mShopListView.setAdapter(mContactsAdapter);
		// The adapter serves as both the data source and the scroll listener of the pinned-header
		// list.
		mShopListView.setOnScrollListener(mContactsAdapter);
		mContactsAdapter.setOnContactsAdapterListener(this);
		//列表项内的控件禁止获取焦点
		mShopListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);  
		mShopListView.setOnItemClickListener(this);
		mShopListView.setOnItemLongClickListener(this);
		
		mLetter                                            = (SelectCountryCodeListSideBar) mRootView.findViewById(R.id.store_bladeview);
		// The bar is bound to the same list and adapter so it can jump to sections; it starts
		// hidden until data arrives.
		mLetter.setListView(mShopListView, mContactsAdapter);
		mLetter.setNormalColor(R.color.black);
		TextView tSelectCountryCodePrefix                  = (TextView)mRootView.findViewById(R.id.show_countrycode_prefix);
		mLetter.setTextView(tSelectCountryCodePrefix);
		mLetter.setVisibility(View.GONE);
		//固定头部
		    mShopListView.setPinnedHeaderView(LayoutInflater.from(getActivity())
			                  .inflate(R.layout.homepage_contacts_listitem_header,
				              mShopListView, false));
		
	    

	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.goto_add_store) {               //添加新商家
			StoreUtils.gotoAddStore(getActivity());
		} else if (v.getId() == R.id.goto_recommend_store) {   //推荐商家
			StatiticsUtils.tongji("StoresOfUserFragment", StatiticsUtils.RECOMMEND_STORE_BUTTON);
			StoreUtils.selectRecommendStore(this, -1);
		}
		else if (v.getId() == R.id.contact_listview_search) {     // 商家搜索
			// The search is scoped to mBelong2UserID, so "all_friends" mode passes that literal as
			// "belong".
			Intent intents                                 = new Intent(getActivity(), SearchableActivity.class);
			intents.putExtra("type", SearchableUtils.SEARCHSTOREANDFRIEND);
			intents.putExtra("belong", mBelong2UserID);
			startActivity(intents);
		}
	}

	/* (non-Javadoc)
	 * @see com.vellania.fragment.BaseFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the observer keeps later load callbacks from reaching this destroyed fragment.
		if(mStoresOfUserManager != null){
			mStoresOfUserManager.removeObserver(this);
			mStoresOfUserManager                           = null;
		}
	}

	/**
	 * 更新列表
	 */
	private void refreshViewStatus(){
		// Builds the letter bar index from the section headers: the section equal to the fujin
		// string becomes "*", and every other section becomes its first character. Example:
		// sections [fujin, "A…", "B…"] give ["*", "A", "B"]. The bar is then shown only if the
		// adapter has rows, and the empty view only if mStore is null or empty. Any exception,
		// such as one from null sections, ends the method and leaves later steps undone.
		try {
			String[] quickBarIndex                         = null;
		    quickBarIndex                                  = new String[mSections.size()];
		    for(int i = 0; i < mSections.size(); i++){
		    	if (mSections.get(i).equals(getResources().getString(R.string.fujin))){
		    		quickBarIndex[i]                        = "*";
		    	}
		    	else{
		    		quickBarIndex[i]                        = mSections.get(i).substring(0, 1);
		    	}
		    }
		    
			mLetter.initQuickBarIndex(quickBarIndex);        //拼音条
			mLetter.setVisibility(View.VISIBLE);
			int datacount                                   = mContactsAdapter == null ? 0 : mContactsAdapter.getCount();
			if (datacount == 0){
				if (mLetter != null){
					mLetter.setVisibility(View.GONE);
				}
			}
			else{
				if (mLetter != null){
					mLetter.setVisibility(View.VISIBLE);
				}
			}
	
			if ( mStore == null || mStore.size() == 0 ){
				if (mEmptyView != null)	mEmptyView.setVisibility(View.VISIBLE);
			}else{ 
				if (mEmptyView != null)	mEmptyView.setVisibility(View.GONE);
			}
		}
		catch (Exception e){}
	}

	/* (non-Javadoc)
	 * @see com.vellania.selectcity.OnDataLoadComplete#onComplete()
	 */
	@Override
	public void onComplete() {
		// Observer callback after a load; it does nothing once the fragment has no activity. Both
		// branches copy the manager's data into the fields and the adapter, post the refresh
		// message and hide the loading view. Only a non-empty result triggers the tuan fetch.
		if (getBaseActivity() != null){
			mStore                                        = mStoresOfUserManager.getShopList();
			if ( mStore != null && mStore.size() > 0 ){
				mSections                                 = mStoresOfUserManager.getSections();
				mMap                                      = mStoresOfUserManager.getMap();
				mPositions                                = mStoresOfUserManager.getPositions();
				mContactsAdapter.setData(mStore, mMap, mSections, mPositions, mFriendsStoreInfoOrderBy, mStoresOfUserManager.getNewAddCount());
	
				if (mStore.size() == 0){
					mLetter.setVisibility(View.GONE);
				}else{
					refreshViewStatus();
				}

				// refreshViewStatus shows the bar whenever rows exist, so it is hidden again here
				// for STAR and TIME orders.
				if (mLetter.getVisibility() == View.VISIBLE && mFriendsStoreInfoOrderBy != FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z){
					mLetter.setVisibility(View.GONE);
				}

				sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
				
				//初始化团购信息
				initTuanInfo();
			}else{
				mSections                                 = mStoresOfUserManager.getSections();
				mMap                                      = mStoresOfUserManager.getMap();
				mPositions                                = mStoresOfUserManager.getPositions();
				mContactsAdapter.setData(mStore, mMap, mSections, mPositions, mFriendsStoreInfoOrderBy, mStoresOfUserManager.getNewAddCount());
				sendEmptyMessage(HANDLER_STORE_REFRESH_CHANGED);
				// The empty-list case still runs refreshViewStatus, which is what turns the empty
				// view on.
				mLetter.setVisibility(View.GONE);
				
				refreshViewStatus(); 
			} 
			

			mLoadingView.setVisibility(View.GONE);       
		}
		
	}



	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try{
			// Positions include header rows. Example: with one header, tapped position 3 opens
			// adapter item 2, and a tap on the header gives -1 and is ignored. Any exception ends
			// the click with no action.
			int tPosition                                  = position - mShopListView.getHeaderViewsCount();
			if (tPosition >= 0){
					StoreUtils.showStoreDetailView(getBaseActivity(), mContactsAdapter.getItem(tPosition).getStorebase().getId(), mContactsAdapter.getItem(tPosition).getStorebase().getBelongUserid());	
			}
		}catch( Exception e){
			return ;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no further long-click handling follows.
		return true;
	}

	/**
	 * 更新团购信息
	 * 
	 * @param aStoreIDs
	 */
	public void updateTuan(int[] aStoreIDs){
		// Called from the API success callback, which may arrive after the fragment is detached or
		// destroyed; this guard drops the result in those cases.
		if (getBaseActivity() != null && mStoresOfUserManager != null){
			mStoresOfUserManager.refeshTuanInfo(aStoreIDs);
		}
	}
	/**
	 * 返回键
	 */
	@Override
	public  void back(){
		// In "all_friends" mode the host activity is finished; otherwise it switches back to the
		// profile fragment in the same activity.
		if (mBelong2UserID != null && mBelong2UserID.equals("all_friends")){
			((UserProfileActivity)getBaseActivity()).finish();
		}
		else{
			((UserProfileActivity)getBaseActivity()).showProfileFragment();
		}

	}


	/* (non-Javadoc)
	 * @see com.vellania.adapter.ContactsAdapterListener#onItemShareClick(com.vellania.model.StoreBase)
	 */
	@Override
	public void onItemShareClick(StoreBase aStoreBase) {
		// Sharing passes the tapped store's detail to the shared camera-share helper.
		PublicFunction.openShareCamera(getBaseActivity(), true, aStoreBase.getStoreDetail());
	}
	
	/* (non-Javadoc)
	 * @see com.vellania.fragment.BaseFragment#onHandleMessage(android.os.Message)
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		// Only the refresh code is handled; it makes the adapter redraw with the data that
		// onComplete set.
		if (msg.what == HANDLER_STORE_REFRESH_CHANGED){
			mContactsAdapter.notifyDataSetChanged();
		}
	}
}
