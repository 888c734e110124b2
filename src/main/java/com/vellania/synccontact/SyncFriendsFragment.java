/*
 * Shows the friends matched from contacts through SyncFriendsAdapter and picks its display mode in
 * onViewCreated based on how it was fed. setData (the register flow, with all friends preselected
 * and stores chosen earlier) leads to REGISTER or REGISTER_NOSTORE. setMatchData (a standalone
 * list) leads to HAVESTROE or NOSTORE, depending on the user's stored store count. One setter must
 * run before the view is created, because onViewCreated hands mFriends and mSelectedUser straight
 * to the adapter. In the register flow, taps toggle friends in mSelectedUser, and the finish item
 * sends the selected store IDs and user IDs to ApiStore.recommendStore, closing the sync view on
 * success or failure.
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
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnRecommendStoreListener;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.synccontact.SyncContactUtils.SYNCMODE;
import com.vellania.util.PublicFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SyncFriendsFragment extends BaseFragment implements OnItemClickListener{

	private List<FriendBase> mFriends;
	private ListView mFriendListView;
	private SyncFriendsAdapter mFriendAdapter;
	/**
	 * Stores picked on the previous screen; whether it is non-empty decides the register mode,
	 * where home leads, and whether a recommendation is sent.
	 */
	private ArrayList<StoreBase> mSelectedStoreList = null;
	/**
	 * Created only by setData, so it stays null when the fragment is fed through setMatchData.
	 */
	private List<FriendBase> mSelectedUser;
	/**
	 * Set true by setData and false by setMatchData; it selects the mode family and enables row
	 * toggling.
	 */
	private boolean mFromRegister = false;
	private SYNCMODE mSyncMode = SYNCMODE.REGISTER;
	/**
	 * Read in onCreate and onCreateOptionsMenu, so it must be set before the fragment is created
	 * to have effect.
	 */
	private boolean mActionBarEnable = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(mActionBarEnable){
            setTitle(getResources().getString(R.string.searchedfriend));
            showActionBar();
    		if(getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null){
    			getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
    		}
    	}
    }
    
    public void setActionBarEnable(boolean aEnable){
        mActionBarEnable = aEnable;
    }
    
	@Override
	protected void onHandleMessage(Message aMsg) {
	}
	@Override
	public void back() {
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.syncfriendlayout , null);
		return mRootView;
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		mFriendListView = (ListView)mRootView.findViewById(R.id.sync_friends_list);
		mFriendAdapter = new SyncFriendsAdapter(this);
		mFriendAdapter.setData(mFriends);
		mFriendAdapter.setSelectData(mSelectedUser);
		mFriendListView.setAdapter(mFriendAdapter);
		mFriendListView.setOnItemClickListener(this);
		// The mode is chosen after setAdapter but before the list is laid out, so the first rows
		// already use it.
		if(mFromRegister){
			if(mSelectedStoreList != null && mSelectedStoreList.size() > 0){
				//has match store from register
				mSyncMode = SYNCMODE.REGISTER;
			}else{
				//no match store from register
				mSyncMode = SYNCMODE.REGISTER_NOSTORE;
			}
		}else{
			// Counts the current user's stores in local storage.
			int storecount = StoreInfoStorage.getInstance().getStoreCount(PublicFunction.getUserId());
			if(storecount > 0){
				mSyncMode = SYNCMODE.HAVESTROE;//have my store
			}else{
				mSyncMode = SYNCMODE.NOSTORE;//no store
			}
		}
		mFriendAdapter.setSyncMode(mSyncMode);
		TextView showtips = (TextView)mRootView.findViewById(R.id.sync_friends_tips_count);
		if(mFromRegister){
			showtips.setVisibility(View.VISIBLE);
			if(mSelectedStoreList != null && mSelectedStoreList.size() > 0){
                if(getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null){
                    getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
				showtips.setText(R.string.search_friends_match);
			}else{
                if(getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null){
                    getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
                }
                // Each '%' in the string resource is replaced by the friend count; with 3 friends
                // every '%' becomes "3". mFriends must be non-null here.
                showtips.setText(getString(R.string.search_friends_match_count_no_store).replace("%", String.valueOf(mFriends.size())));
			}
		}else{
			showtips.setVisibility(View.GONE);
		}
	}
	

	public void setData(ArrayList<FriendBase> aUserBaseList,ArrayList<StoreBase> aSelectedList){
		this.mFromRegister = true;
		this.mFriends = aUserBaseList;
		// Reuses the existing list object, so an adapter already holding it sees the new contents.
		// Every passed friend starts out selected.
		if (this.mSelectedUser == null){
		    this.mSelectedUser = new ArrayList<FriendBase>();
		}
		this.mSelectedUser.clear();
		this.mSelectedUser.addAll(aUserBaseList);
		this.mSelectedStoreList = aSelectedList;
	}

	/**
	 * Replaces the previous contents with the array's entries in order; a null or empty array
	 * leaves an empty list.
	 */
	public void setMatchData(FriendBase[] aUserBaseList){
		if (mFriends == null){
			mFriends = new ArrayList<FriendBase>();
		}
		mFromRegister = false;
		mFriends.clear();
    	if(aUserBaseList != null && aUserBaseList.length > 0){
    		int len = aUserBaseList.length;
    		for (int i=0;i<len ;i++){
    			mFriends.add(aUserBaseList[i]);
    		}
    	}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mActionBarEnable){
			inflater.inflate(R.menu.addshop , menu);
			MenuItem nextMenuItem = menu.findItem(R.id.next);
	        nextMenuItem.setTitle(R.string.finish);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Goes back to the store screen when stores were picked, otherwise closes the sync flow.
		if (item.getItemId() == android.R.id.home) {
			if(mSelectedStoreList != null && mSelectedStoreList.size() > 0){
				((SyncContactActivity)getBaseActivity()).backStoresFragment();
			}else{
				((SyncContactActivity)getBaseActivity()).closeSyncContactView();
			}
			return true;
        } else if (item.getItemId() == R.id.next) {
        	// A request is sent only when both stores and users are selected; otherwise finish
        	// just closes.
        	if(mSelectedStoreList != null && mSelectedStoreList.size() > 0 
        			&& mSelectedUser != null && mSelectedUser.size()> 0){
        		JSONArray stores = new JSONArray();
        		JSONArray users = new JSONArray();
        		for(StoreBase t:mSelectedStoreList){
        			// Only the IDs go into the request, in list order.
        			stores.put(t.getId());
        		}
        		for(FriendBase t:mSelectedUser){
        			users.put(t.getBase().getUser_id());
        		}
        		dosendRecommend(stores,users);
        	}else{
        		((SyncContactActivity)getBaseActivity()).closeSyncContactView();
        	}
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only the register flow toggles selection, which is also the only path where
		// mSelectedUser exists; in other modes a tap does nothing.
		if(mFromRegister){
			//register
			if(mSelectedUser.contains(mFriends.get(position))){
				mSelectedUser.remove(mFriends.get(position));
			}else{
				mSelectedUser.add(mFriends.get(position));
			}
			// Redraws so the row's checkbox reflects the new membership.
			mFriendAdapter.notifyDataSetChanged();
		}
	}


    private void dosendRecommend(JSONArray aStoreIDs,JSONArray aUserIDs) {
    	// The dialog shown here is dismissed in both callbacks below.
    	showLoadingProgressDialog(R.string.waiting);
    	ApiStore.getInstance().recommendStore(getBaseActivity(), aStoreIDs, aUserIDs, new OnRecommendStoreListener() {
			
			@Override
			public void onSuccess() {
				dismissProgressDialog();
				((SyncContactActivity)getBaseActivity()).closeSyncContactView();
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				// Failure is handled like success; the response code is not used.
				dismissProgressDialog();
				((SyncContactActivity)getBaseActivity()).closeSyncContactView();
			}
		});
	}
}
