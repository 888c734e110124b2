/*
 * Lists matched stores through SyncContactsAdatper, tracking the selection in mSelectedStore, with
 * every store selected at the start. It is fed by setSyncContactMatch (the register flow, with
 * matched friends too) or by setMatchData (standalone, stores only). onViewCreated then picks the
 * mode from whether friends were matched, whether it came from register, and, for the standalone
 * case with no friends, the locally stored friend count. In the register flow with friends, the
 * next item passes the friends and the selected stores to SyncContactActivity.showFriendsFragment;
 * otherwise it closes the sync view.
 */
package com.vellania.synccontact;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.adapter.SyncContactsAdatper;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.synccontact.SyncContactUtils.SYNCMODE;

import java.util.ArrayList;

public class SyncStoresFragment extends BaseFragment implements OnItemClickListener{

	private StoreBase[] mStoreBaseList;
	private FriendBase[] mUserBaseList;
	private ListView mShopListView;
	private SyncContactsAdatper mStoreAdapter;
	/**
	 * All stores shown in the list; mSelectedStore below is the chosen subset the adapter ticks.
	 */
	private ArrayList<StoreBase> mStore = new ArrayList<StoreBase>();
	private ArrayList<StoreBase> mSelectedStore = new ArrayList<StoreBase>();
	/**
	 * Kept from onCreateOptionsMenu so onViewCreated can retitle it. It is null until the menu is
	 * built and stays null when the action bar is disabled.
	 */
	private MenuItem mTopRightMenuItem = null;
	private boolean mIsFromRegister = false;
	private SYNCMODE mSyncMode = SYNCMODE.REGISTER;
    private boolean mActionBarEnable = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(mActionBarEnable){
            setTitle(R.string.sync_contact_title);
            showActionBar();
    		if(getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null){
    			getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
    		}
    	}
    }
    
    public void setActionBarEnable(boolean aEnable){
        mActionBarEnable = aEnable;
    }
    
	public void setSyncContactMatch(FriendBase[] aUserBaseList,StoreBase[] aStoreBaseList){
		mIsFromRegister = true;
		mUserBaseList = aUserBaseList;
		mStoreBaseList = aStoreBaseList;
    	if(mStoreBaseList != null && mStoreBaseList.length > 0){
    		int len = mStoreBaseList.length;
    		// Each store goes into both lists, so everything starts selected.
    		for (int i=0;i<len ;i++){
    			mStore.add(mStoreBaseList[i]);
    			mSelectedStore.add(mStoreBaseList[i]);
    		}
    	}
	}
	
	public void setMatchData(StoreBase[] aStoreBaseList){
		mIsFromRegister = false;
		mStoreBaseList = aStoreBaseList;
		
    	if(mStoreBaseList != null && mStoreBaseList.length > 0){
    		int len = mStoreBaseList.length;
    		for (int i=0;i<len ;i++){
    			mStore.add(mStoreBaseList[i]);
    			mSelectedStore.add(mStoreBaseList[i]);
    		}
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.sync_stores_fragment , null);
		return mRootView;
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		mShopListView = (ListView)mRootView.findViewById(R.id.sync_contact_list);
		// An existing adapter is reused if the view is created again.
		if(mStoreAdapter == null){
			mStoreAdapter = new SyncContactsAdatper(this);
		}
		mStoreAdapter.setData(mStore);
		mShopListView.setAdapter(mStoreAdapter);
		mShopListView.setOnItemClickListener(this);
		// Having matched friends means the top-right item reads next; having none means finish.
		if(mUserBaseList != null && mUserBaseList.length > 0){
			if(mIsFromRegister){
				mSyncMode = SYNCMODE.REGISTER;
			}else{
				mSyncMode = SYNCMODE.HAVEFRIEND;
			}
			mStoreAdapter.setSyncMode(mSyncMode);
			if(mTopRightMenuItem != null){
				mTopRightMenuItem.setTitle(R.string.next);
			}
		}else{
			if(mIsFromRegister){
				mSyncMode = SYNCMODE.REGISTER_NOFRIEND;
			}else{
				// Friend count from local friend storage.
				int friendcount = FriendInfoStorage.getInstance().getFriendsCount();
				if(friendcount > 0){
					mSyncMode = SYNCMODE.HAVEFRIEND;
				}else{
					mSyncMode = SYNCMODE.NOFRIEND;
				}
			}
			mStoreAdapter.setSyncMode(mSyncMode);
			if(mTopRightMenuItem != null){
				mTopRightMenuItem.setTitle(R.string.finish);
			}
		}
		mStoreAdapter.setSelectStore(mSelectedStore);
		TextView showtips = (TextView)mRootView.findViewById(R.id.sync_contact_tips_stores_count);
		if(mIsFromRegister){
			showtips.setVisibility(View.VISIBLE);
			if(mUserBaseList != null && mUserBaseList.length > 0){
				// Each '%' is replaced by the store count; with 5 stores every '%' becomes "5".
				showtips.setText(getString(R.string.search_store_match_count).replace("%", String.valueOf(mStore.size())));
			}else{
				showtips.setText(getString(R.string.search_store_match_count_no_friend).replace("%", String.valueOf(mStore.size())));
			}
		}else{
			showtips.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mActionBarEnable){
    		inflater.inflate(R.menu.addshop , menu);
    		mTopRightMenuItem = menu.findItem(R.id.next);
    		// Uses the same rule as onViewCreated, so the label is right whichever of the two runs
    		// first.
    		if(mUserBaseList != null && mUserBaseList.length > 0){
        		mTopRightMenuItem.setTitle(R.string.next);
    		}else{
    			mTopRightMenuItem.setTitle(R.string.finish);
    		}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            // Home is consumed here without any action.
            return true;
        } else if (item.getItemId() == R.id.next) {
        	if(mUserBaseList != null && mUserBaseList.length > 0){
        		ArrayList<FriendBase> tList = new ArrayList<FriendBase>();
        		// Copies the array into a list for the activity call.
        		for(FriendBase t:mUserBaseList){
        			tList.add(t);
        		}
        		((SyncContactActivity)getBaseActivity()).showFriendsFragment(tList, mSelectedStore);
        	}else{
        		((SyncContactActivity)getBaseActivity()).closeSyncContactView();
        	}
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onHandleMessage(Message aMsg) {
	}
	
	@Override
	public void back() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Keeps at least one store selected. With only one selected, tapping it does nothing,
			// while tapping any unselected store still adds it. With two or more selected, a tap
			// toggles the store.
			if(mSelectedStore.size() > 1 || !mSelectedStore.contains(mStore.get(position))){
				//have more than one store selected, or a store is being added
				if(mSelectedStore.contains(mStore.get(position))){
					mSelectedStore.remove(mStore.get(position));
				}else{
					mSelectedStore.add(mStore.get(position));
				}
				mStoreAdapter.notifyDataSetChanged();
			}
	}
}
