/*
 * Shows stored friend requests and recommendations under a header that links to contact import and
 * friend search, and lets the user add, accept, open profiles or delete entries. onCreate loads
 * requests from FriendRequestInfoStorage into mFriendRequestList, which is handed by reference to
 * NewFriendsAdapter, so later edits to that list appear after notifyDataSetChanged. A background
 * thread in checkStatus and the FriendInfoObserver callbacks update request types in storage and
 * in memory; ApiFriends results do the same and then refresh the adapter. A long press deletes
 * after a confirmation dialog, and the verification screen's result is read in onActivityResult.
 */
package com.midatra.friend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.adapter.FriendRequestAdapterListener;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnManageRequestListener;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendRequestInfoStorage;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendRequest;
import com.vellania.service.PushInfoObserver;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.T;

import java.util.ArrayList;

public class NewFriendsActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, FriendRequestAdapterListener,OnFriendInfoListener, View.OnClickListener {

	private NewFriendsAdapter mNewFriendsAdapter = null;
	/**
	 * Stays null when storage holds no requests at load time; it is shared with the adapter and
	 * locked wherever the checkStatus thread may touch it.
	 */
	private ArrayList<FriendRequest> mFriendRequestList = null;
	private ListView mNewFriendsList = null;
	private View nodataview;
	private View mHeaderView = null;
	
	/**
	 * Request code for the NeedVerification screen, matched in onActivityResult.
	 */
	private final int REQUESTCODE_SENDMSG = 1;
	
	/**
	 * Message code posted by the checkStatus thread; onHandleMessage answers it by refreshing the
	 * adapter.
	 */
	private final int ACTION_UPDATELIST = 1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfriendlayout);
		mNewFriendsList = (ListView)findViewById(R.id.list);
	
		mHeaderView = View.inflate(this, R.layout.newfriend_header_layout, null);
		mHeaderView.findViewById(R.id.newfriend_header_add_contacts).setOnClickListener(this);
		mHeaderView.findViewById(R.id.newfriend_header_add_friends).setOnClickListener(this);
		
		getSupportActionBar().show(); 
		getSupportActionBar().setTitle(getResources().getString(R.string.newfriend));
		nodataview=findViewById(R.id.nodata);
		
		PushInfoObserver.getInstance().clearFriendRequestCount(this);
		
		// The header is added before setAdapter, which older ListView versions require, and it
		// shifts every row position by the header count.
		mNewFriendsList.addHeaderView(mHeaderView);
		mNewFriendsAdapter = new NewFriendsAdapter(this);
		mNewFriendsList.setAdapter(mNewFriendsAdapter);
		mNewFriendsList.setOnItemLongClickListener(this);
		mNewFriendsList.setOnItemClickListener(this);
		mNewFriendsAdapter.setOnFriendRequestAdapterListener(this);

		// Registered here and removed in onDestroy, so the singleton observer stops calling into
		// this activity once it is gone.
		FriendInfoObserver.getInstance().addObserver(this);

		FriendRequest[] friends = FriendRequestInfoStorage.getInstance().getFriendRequest();

		// Only a non-empty result builds the list and gives the adapter data; otherwise the
		// adapter holds no list, counts 0, and the empty view shows.
		if(friends != null && friends.length > 0){
			mFriendRequestList = new ArrayList<FriendRequest>();
			for (FriendRequest t : friends) {
				mFriendRequestList.add(t);
			}
			mNewFriendsAdapter.setData(mFriendRequestList);
			nodataview.setVisibility(View.GONE);

			checkStatus();
		}else{
	
			nodataview.setVisibility(View.VISIBLE);
		}

		// 把所有未读已读
		FriendRequestInfoStorage.getInstance().clearRead();

	}



	/**
	 * Sets the type of the first in-memory request whose user id matches; requests without a user
	 * are skipped. It runs from both the checkStatus thread and observer callbacks, hence the lock
	 * on the list.
	 */
	private void updateStatus(String aUserID, int aType){
		if(mFriendRequestList != null){
			synchronized (mFriendRequestList) {
				for(FriendRequest t : mFriendRequestList){
					if(t.getUser() != null && t.getUser().getUser_id().equals(aUserID)){
						t.setType(aType);
						break;
					}
				}
			}
		}
	}
	
	
	private void checkStatus(){
		

		// Runs the storage lookups on a separate thread, reconciling requests not yet added
		// against the stored friend list.
		Thread thread = new Thread(){

			@Override
			public void run() {
				super.run();

				FriendRequest[] tFriendRequest = FriendRequestInfoStorage.getInstance().getFriendRequestNotAdd();
				String users = null;
				if(tFriendRequest != null && tFriendRequest.length > 0){
					// Joins the user ids into one comma-separated string for a single isExistList
					// call, e.g. ids a, b and c give "a,b,c".
					for(FriendRequest t : tFriendRequest){
						if(users == null)
							users = t.getUser().getUser_id();
						else
							users = users + "," + t.getUser().getUser_id();
					}

					String[] userlist = FriendInfoStorage.getInstance().isExistList(users);
					if(userlist != null && userlist.length > 0){
						// Each returned id is already stored as a friend, so both the stored
						// request and the in-memory one are updated. The list is refreshed once
						// afterwards through ACTION_UPDATELIST.
						for(String t : userlist){
							FriendRequestInfoStorage.getInstance().updateFriendRequestType(t, FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
							updateStatus(t, 3);
						}
						sendEmptyMessage(ACTION_UPDATELIST);
					}
				}
			}

		};
		thread.start();

	}
	




	@Override
	protected void onDestroy() {
		super.onDestroy();
		FriendInfoObserver.getInstance().removeObserver(this);
	}

	protected void onKeyBack() {
		finish();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// Converts the ListView position to a list index: with one header, row 1 maps to index 0,
		// and the header itself gives -1, which is ignored.
		int position = arg2- mNewFriendsList.getHeaderViewsCount() ;
		if (position >= 0 ) {
			FriendRequest tFriendRequest = mFriendRequestList.get(position);
			deleteFriendRequest(tFriendRequest);
		}
		
		return true;
	}

	private void deleteFriendRequest(final FriendRequest aFriendRequest){
		final String msg = getString(R.string.igone_data);
		String title = getString(R.string.prompt);
		
		showVellaniaDialog(this, title, msg,new VellaniaDialog.OnVellaniaDialogClick() {
			
			@Override
			public void OnRightClick(Dialog aDialog) {
				// Deletes from storage first, then from the shared list under the same lock
				// updateStatus uses, then refreshes; the empty view returns when nothing is left.
				FriendRequestInfoStorage.getInstance().delFriendRequest(aFriendRequest.getRequest_id());
				synchronized (mFriendRequestList) {
					mFriendRequestList.remove(aFriendRequest);
				}
				mNewFriendsAdapter.notifyDataSetChanged();
				aDialog.cancel();
				if(mNewFriendsAdapter.getCount()==0){
					nodataview.setVisibility(View.VISIBLE);
				}
				aDialog.cancel();
			}
			
			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.cancel();
			}
			
			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.cancel();
			}
		});
	}

	/**
	 * Opens the profile of the tapped request's user, using the same header offset as the long
	 * press.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int position = arg2- mNewFriendsList.getHeaderViewsCount() ;
		if (position >= 0 ) {
			FriendRequest tFriendRequest = mFriendRequestList.get(position);
			UserProfileUtils.showUserProfile(this, tFriendRequest.getUser().getUser_id());
		}
	}

	@Override
	protected void onGestureBack() {
		finish();
	}


	/**
	 * Called by the adapter's action button. A recommendation triggers a friend request with an
	 * empty message, an incoming request is accepted with action "1", and other types do nothing.
	 */
	@Override
	public void onOptionClick(FriendRequest aFriendRequest) {

		if(aFriendRequest != null){
			if(aFriendRequest.getType() == FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_RECOMMEND){
				sendmessage(aFriendRequest, "");
			}else if(aFriendRequest.getType() == FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_ADD){
				jieshou(aFriendRequest, "1");
			}
		}
	}
	
	/**
	 * Sends a friend request through ApiFriends. Success, already-friend and immediate-add
	 * outcomes all mark the request as added, both in storage (keyed by getTypeid) and in memory,
	 * then open the user's profile and refresh; an immediate add also stores the returned friend.
	 * When verification is needed, NeedVerification is opened for a result instead.
	 */
	private void sendmessage(final FriendRequest aFriendRequest, String message){
		ApiFriends.getInstance().sendRequest(this, aFriendRequest.getUser().getUser_id(),message, 1, new OnSendRequestListener() {
			
			@Override
			public void onVerifyHaveSend() {
				BFLOG.e("sendRequest", "onVerifyHaveSend");
			}
			
			@Override
			public void onSuccess() {
				BFLOG.e("sendRequest", "onSuccess");
				T.showShort(NewFriendsActivity.this, getResources().getString(R.string.addsuccess));
				FriendRequestInfoStorage.getInstance().setFriendRequestType(aFriendRequest.getTypeid(), FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				aFriendRequest.setType(FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				UserProfileUtils.showUserProfile(NewFriendsActivity.this, aFriendRequest.getUser().getUser_id());
				if(mNewFriendsAdapter != null)
					mNewFriendsAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onNeedVerify() {
				BFLOG.e("sendRequest", "onNeedVerify");
				
	
				Intent i =new Intent(NewFriendsActivity.this,NeedVerification.class);
				i.putExtra("friendid", aFriendRequest.getUser().getUser_id());
				startActivityForResult(i, REQUESTCODE_SENDMSG);
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				BFLOG.e("sendRequest", "onFailure:" + aResponseCode);
				T.showShort(NewFriendsActivity.this, ErrorCode.getErrorStr(NewFriendsActivity.this, aResponseCode));
			}
			

			@Override
			public void onAlreadyFriend() {
				BFLOG.e("sendRequest", "onAlreadyFriend");
				T.showShort(NewFriendsActivity.this, getResources().getString(R.string.alreadyfriend));
				FriendRequestInfoStorage.getInstance().setFriendRequestType(aFriendRequest.getTypeid(), FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				aFriendRequest.setType(FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				UserProfileUtils.showUserProfile(NewFriendsActivity.this, aFriendRequest.getUser().getUser_id());
				if(mNewFriendsAdapter != null)
					mNewFriendsAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void onAddSuccess(FriendBase aFriendBase) {
				FriendInfoStorage.getInstance().setFriendBaseInfo(aFriendBase, true);
				T.showShort(NewFriendsActivity.this, getResources().getString(R.string.addsuccess));
				FriendRequestInfoStorage.getInstance().setFriendRequestType(aFriendRequest.getTypeid(), FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				aFriendRequest.setType(FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				UserProfileUtils.showUserProfile(NewFriendsActivity.this, aFriendRequest.getUser().getUser_id());
				if(mNewFriendsAdapter != null)
					mNewFriendsAdapter.notifyDataSetChanged();
			}
		});
	}


	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		
		// Only results for REQUESTCODE_SENDMSG that carry data are handled. addfriend wins over
		// sendsuccess and marks the request added, while sendsuccess alone marks it as waiting for
		// the other side. Storage is updated by the returned friend id, and the adapter finds the
		// row by user id.
		if(REQUESTCODE_SENDMSG == arg0 && arg2!=null){
			boolean sendsuccess = arg2.getBooleanExtra("sendsuccess", false);
			boolean addfriend = arg2.getBooleanExtra("addfriend", false);
			if(addfriend){
				String friendid = arg2.getStringExtra("friendid");
				FriendRequestInfoStorage.getInstance().setFriendRequestType(friendid, FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				if(mNewFriendsAdapter != null){
					mNewFriendsAdapter.setType(friendid, FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				}
			}else if(sendsuccess){
				String friendid = arg2.getStringExtra("friendid");
				FriendRequestInfoStorage.getInstance().setFriendRequestType(friendid, FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_WAITING_BE_ADD);
				if(mNewFriendsAdapter != null){
					mNewFriendsAdapter.setType(friendid, FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_WAITING_BE_ADD);
				}
			}

		}
	}

	/**
	 * Answers an incoming request through ApiFriends. Action "1" marks it added and stores the new
	 * friend, and "2" marks it rejected; onOptionClick passes only "1". A server reply that the
	 * request was already added also marks it added, while expiry or absence only shows a message.
	 */
	private void jieshou(final FriendRequest aFriendRequest, final String aAction) {

		ApiFriends.getInstance().manageRequest(this, aFriendRequest.getRequest_id(), aAction, new OnManageRequestListener() {
			@Override
			public void onSuccess(FriendBase aBase) {
				if(aAction.equals("1")){
					FriendRequestInfoStorage.getInstance().setFriendRequestType(aFriendRequest.getTypeid(), FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
					aFriendRequest.setType(FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
					FriendInfoStorage.getInstance().setFriendBaseInfo(aBase, true);
					if(mNewFriendsAdapter != null)
						mNewFriendsAdapter.notifyDataSetChanged();
				}else if(aAction.equals("2")){
					FriendRequestInfoStorage.getInstance().setFriendRequestType(aFriendRequest.getTypeid(), FriendRequestInfoStorage.FRIEND_REQUEST_REJECT);
					aFriendRequest.setType(FriendRequestInfoStorage.FRIEND_REQUEST_REJECT);
					if(mNewFriendsAdapter != null)
						mNewFriendsAdapter.notifyDataSetChanged();
				}

				BFLOG.e("manageRequest", "onSuccess");
			}

			@Override
			public void onFailure(String aResponseCode) {
				T.showLong(NewFriendsActivity.this, ErrorCode.getErrorStr(NewFriendsActivity.this, aResponseCode));
			}

			@Override
			public void onIsHaveAdd() {
				FriendRequestInfoStorage.getInstance().setFriendRequestType(aFriendRequest.getTypeid(), FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				aFriendRequest.setType(FriendRequestInfoStorage.FRIEND_REQUEST_TYPE_HAVE_ADD);
				if(mNewFriendsAdapter != null)
					mNewFriendsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestExpired() {
				T.showLong(R.string.friend_request_expired);
			}

			@Override
			public void onRequestNotExist() {
				T.showLong(R.string.friend_request_not_exist);
			}
		});
	}

	/**
	 * Refreshes the list when the checkStatus thread reports changed types.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
		switch(aMsg.what){
		case ACTION_UPDATELIST:
			mNewFriendsAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * A friend added elsewhere is marked in the shared list through updateStatus and also through
	 * the adapter, which sets the added type and refreshes.
	 */
	@Override
	public void OnFriendAdd(FriendBase aFriendBase) {
		updateStatus(aFriendBase.getBase().getUser_id(), 3);
		if(mNewFriendsAdapter != null)
			mNewFriendsAdapter.onFriendAdd(aFriendBase.getBase().getUser_id());
	}

	@Override
	public void OnFriendChagend(FriendBase aFriendBase) {

	}

	/**
	 * Removing a friend puts the matching request back to the incoming-request type, so its accept
	 * button shows again.
	 */
	@Override
	public void OnFriendRemove(String aUserID) {
		if(mNewFriendsAdapter != null)
			mNewFriendsAdapter.onFriendRemove(aUserID);
	}

	@Override
	public void OnFriendAddStoreInfoChanged(String aFriendTotal, String aFriendStoreTotal, String aNewStoreTotal) {

	}

	@Override
	public void OnFriendStoreCountChanged(String aUserID, int aStoreCount) {
	
	}

	@Override
	public void OnFriendShareCountChanged(String aUserID, int aShareCount) {
	
	}

	/**
	 * Opens the contact-import screen or the friend-search screen, depending on which header entry
	 * was tapped.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.newfriend_header_add_contacts){
			Intent i = new Intent(this, SystemContactFriendsActivity.class);
			startActivity(i);
		}else if(v.getId() == R.id.newfriend_header_add_friends) {
			Intent i = new Intent(this, SearchFriendsActivity.class);
			startActivity(i);
		}
	}
}
