/*
 * Shows the user's phone-book contacts that have been matched against the service, grouped into
 * indexed sections in a pinned-header list with a letter side bar, and lets the user open a
 * contact's profile, send a friend request or invite a contact. On start it either asks for
 * permission to sync contacts or uploads them straight away. The upload, the fetch of matched
 * contacts, saving them and rebuilding the list are chained through handler messages handled in
 * onHandleMessage. The list data comes back from SystemContactFriendsManager through onComplete,
 * and friend add and remove events refresh the adapter and the manager's filter.
 */
package com.midatra.friend;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.api.ApiContacts;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnContactsUploadListener;
import com.vellania.api.listener.OnGetContactListListener;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.country.SelectCountryCodeListSideBar;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.ContactFriendsInfoStorage;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.model.ContactFriend;
import com.vellania.model.FriendBase;
import com.vellania.model.SearchUserBase;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.search.SearchableActivity;
import com.vellania.search.SearchableUtils;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.T;

import java.util.List;
import java.util.Map;

public class SystemContactFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		SyncContactsCallbackInfoListener, OnDataLoadComplete, OnFriendInfoListener, SystemContactFriendsAdapterListener {

	/** 面板列表适配器  */
	private SystemContactFriendsAdapter mSystemContactFriendsAdapter = null;
	
	/** 面板列表控件 */
	private PinnedHeaderListView mNewFriendsList = null;
	
	/** 面板列表头 */
	private View mHeaderView = null;
	
	/**
	 * True from the start of an upload until the matched-contact fetch answers, so that onComplete
	 * leaves the progress dialog up while that chain is still running.
	 */
	private boolean isUploadContacts = false;
	
	/** 系统通讯录好友管理类 */
	private SystemContactFriendsManager mSystemContactFriendsManager = null;
	
	/**
	 * Side index bar. It stays hidden until onComplete has at least one contact to index.
	 */
	private SelectCountryCodeListSideBar mLetter;
	
	/**
	 * Latest contact list taken from the manager in onComplete. It may be null or empty.
	 */
	private List<ContactFriend> mContactFriendList;
	
	/**
	 * Section keys from the manager. Keys "1" and "2" are shown on the index bar as the first
	 * character of a string resource instead of the key itself.
	 */
	private List<String> mSections;
	
	/** 分类及索引 */
	private Map<String, List<ContactFriend>> mMap;
	
	/**
	 * Positions taken from the manager and passed to the adapter with the sections and map.
	 */
	private List<Integer> mPositions;
	
	/**
	 * Handler message codes used by onHandleMessage. FINISH starts the fetch of matched contacts
	 * from the server.
	 */
	private final int HANDLER_UPLOAD_CONTACT_FINISH = 1;
	
	/**
	 * Sent on upload failure, on a failed or empty fetch, and from OnSyncContactFinish(false).
	 */
	private final int HANDLER_UPLOAD_CONTACT_FAIL = 2;
	
	/**
	 * Makes the adapter redraw its rows.
	 */
	private final int HANDLER_ACTION_UPDATELIST = 3;
	
	/**
	 * Posted from the background save thread so that initList runs back on the handler thread.
	 */
	private final int HANDLER_SAVE_CONTACT_FINISH = 4;
	
	/**
	 * Posted 40 seconds after an upload starts and handled like a failure, so the progress dialog
	 * cannot stay up forever.
	 */
	private final int HANDLER_UPLOAD_CONTACT_TIMEOUT = 5;
	
	/**
	 * Request code for the verification screen started from sendmessage. onActivityResult matches
	 * on it.
	 */
	private final int REQUESTCODE_SENDMSG = 1;
	
	/**
	 * Empty-state view. It is shown only when the fail or timeout branch finds zero system
	 * contacts.
	 */
	private View nodataview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_friend_layout);
		
		// The list and header views must exist before the header and adapter are attached further
		// down.
		mNewFriendsList = (PinnedHeaderListView) findViewById(R.id.list);
		mLetter = (SelectCountryCodeListSideBar) findViewById(R.id.contact_friends_bladeview);
	
		
		mSystemContactFriendsManager = new SystemContactFriendsManager();
		// Registers this activity for the manager's load-complete callback, onComplete.
		mSystemContactFriendsManager.addObserver(this);
		
		mHeaderView = View.inflate(this, R.layout.contacts_friend_header_layout, null);
		mHeaderView.findViewById(R.id.contact_listview_search).setOnClickListener(this);
		
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.contacts_friends);
	
		nodataview=findViewById(R.id.nodata);
		
		// The header is added before setAdapter. This header row is why onItemClick subtracts
		// getHeaderViewsCount.
		mNewFriendsList.addHeaderView(mHeaderView);
		
		mSystemContactFriendsAdapter = new SystemContactFriendsAdapter(this);
		mSystemContactFriendsAdapter.setSystemContactFriendsAdapterListener(this);
		// The adapter also serves as the scroll listener, which the pinned-header list uses to
		// update its floating section header.
		mNewFriendsList.setOnScrollListener(mSystemContactFriendsAdapter);
		mNewFriendsList.setAdapter(mSystemContactFriendsAdapter);
		mNewFriendsList.setOnItemClickListener(this);
		
		
		// Registers for OnSyncContactFinish. It is removed again in onDestroy.
		SyncContactsInfoObserver.getInstance().addObserver(this);
		
		// With no system contacts counted yet, the user is asked first. Otherwise the cached list
		// is loaded and a new upload starts right away.
		if(mSystemContactFriendsManager.getSystemContactCount() == 0){	
			askSyncContacts();
		}else{
			mSystemContactFriendsManager.initList();
			uploadContacts();
		}
		
		FriendInfoObserver.getInstance().addObserver(this);
		// Ties the side bar to the list and adapter so that tapping an index letter can move the
		// list.
		mLetter.setListView(mNewFriendsList, mSystemContactFriendsAdapter);
		mLetter.setNormalColor(R.color.black);
		TextView prefix = (TextView)findViewById(R.id.contact_friends_prefix);
		mLetter.setTextView(prefix);
		mLetter.setVisibility(View.GONE);
		mNewFriendsList.setPinnedHeaderView( LayoutInflater.from( this ).inflate( R.layout.homepage_contacts_listitem_header, mNewFriendsList, false));
	}
	
	
	/**
	 * Checks contact access by trying to read phone numbers. It returns false when the query gives
	 * no cursor and also when the cursor has zero rows, so an empty phone book is treated the same
	 * as missing permission.
	 */
	private boolean isReadSystemContactPermission() {
		Cursor cursor = MyApplication.context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return false;
		}
		boolean readable = cursor.getCount() > 0;
		cursor.close();
		return readable;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FriendInfoObserver.getInstance().removeObserver(this);
		SyncContactsInfoObserver.getInstance().removeObserver(this);
	}
	
	/**
	 * Starts a contact upload when the phone book can be read, and otherwise shows the
	 * no-permission dialog instead.
	 */
	private void uploadContacts(){
		if(isReadSystemContactPermission()){
			isUploadContacts = true;
			// 40*1000 = 40000 ms. This timer is armed before the request so a slow or silent
			// upload still ends in the timeout branch of onHandleMessage.
			sendEmptyMessageDelayed(HANDLER_UPLOAD_CONTACT_TIMEOUT, 40*1000);
			showLoadingProgressDialog(R.string.waiting);
			ApiContacts.getInstance().doUploadContact(new OnContactsUploadListener() {
				
				@Override
				public void onSuccess() {
					// The success callback only stores a contact count of 1. The fetch of matched
					// contacts is driven by HANDLER_UPLOAD_CONTACT_FINISH, which this class sends
					// from OnSyncContactFinish.
					AccountInfoStorage.getInstance().editContactnum(1);
				}
				
				@Override
				public void onFailure(String aResponseCode) {
					sendEmptyMessage(HANDLER_UPLOAD_CONTACT_FAIL);
					BFLOG.e("doUploadContact", "onFailure:" + aResponseCode);
				}
			},false);
		}else{
			askSyncContactsNoPermission();
		}
	}
	
	@Override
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

	/**
	 * Asks whether contacts may be synced. Agreeing starts uploadContacts. Declining or pressing
	 * back closes the screen only when there are no system contacts to show.
	 */
	private void askSyncContacts() {
		VellaniaDialog tDialog = new VellaniaDialog(this);
		tDialog.setShowVellaniaDialogTitle(R.string.contacts_friends_ask_title);
		tDialog.setVellaniaDialogMessage(R.string.contacts_friends_ask_content);
		// Touches outside the dialog do not dismiss it, so the user must pick one of the two
		// buttons or press back.
		tDialog.setCanceledOnTouchOutside(false);
		tDialog.setLeftString(R.string.contacts_friends_ask_not_allow);
		tDialog.setRightString(R.string.contacts_friends_ask_ok);
		tDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				uploadContacts();
				aDialog.dismiss();
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
				if(mSystemContactFriendsManager.getSystemContactCount() == 0){
					finish();
				}
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
				if(mSystemContactFriendsManager.getSystemContactCount() == 0){
					finish();
				}
			}
		});
		tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
		tDialog.show();
	}
	
	/**
	 * Shown when the phone book cannot be read. The right button opens the system
	 * application-management settings so the user can grant access.
	 */
	private void askSyncContactsNoPermission() {
		VellaniaDialog tDialog = new VellaniaDialog(this);
		tDialog.setVellaniaDialogMessage(R.string.contacts_friends_ask_content_fail);
		tDialog.setCanceledOnTouchOutside(false);
		tDialog.setLeftString(R.string.contacts_friends_ask_not_allow);
		tDialog.setRightString(R.string.contacts_friends_ask_content_fail_goto_setting);
		tDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
				startActivity(intent);
				aDialog.dismiss();
				// The sync question is shown again at once, so after the user returns from
				// settings they can try the upload again.
				askSyncContacts();
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
				if(mSystemContactFriendsManager.getSystemContactCount() == 0){
					finish();
				}
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
				if(mSystemContactFriendsManager.getSystemContactCount() == 0){
					finish();
				}
			}
		});
		tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
		tDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns the adapter position into a data position. With one header, tapping the header
		// gives -1 and is ignored.
		position = position - mNewFriendsList.getHeaderViewsCount();
		if(position >= 0){
			// The row's ContactFriend is read from the clicked view's tag, not looked up by
			// position.
			ContactFriend tContactFriend = (ContactFriend)view.getTag();
			if (tContactFriend != null) {
				// An invite-type contact has no account to open, so the profile is opened by a
				// search record built from the contact's name and phone number. Any other type is
				// opened by user id.
				if (tContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_INVITE) {
					SearchUserBase tSearchUserBase = new SearchUserBase();
					tSearchUserBase.setType(0);
					tSearchUserBase.setKeytype(2);
					tSearchUserBase.setName(tContactFriend.getName());
					tSearchUserBase.setNumber(tContactFriend.getPhone());
					UserProfileUtils.showUserProfile(this, tSearchUserBase);
				} else {
					UserProfileUtils.showUserProfile(this, tContactFriend.getBase().getUser_id());
				}
			}
		}
	}
	
	@Override
	protected void onGestureBack() {
		finish();
	}

	/**
	 * Sends a friend request for the contact's user id, passing the given message and the value 1.
	 * Each callback closes the progress dialog that was opened here.
	 */
	private void sendmessage(final ContactFriend aContactFriend, String message) {
		showLoadingProgressDialog(R.string.waiting);
		ApiFriends.getInstance().sendRequest(this, aContactFriend.getBase().getUser_id(), message, 1, new OnSendRequestListener() {
			@Override
			public void onSuccess() {
				BFLOG.e("sendRequest", "onSuccess");
				// A successful request, already being friends and an immediate add all mark the
				// contact as added, both in storage and on the object the list holds. Each then
				// opens the profile and re-runs the manager's filter so the row moves to its new
				// section.
				T.showShort(SystemContactFriendsActivity.this, getResources().getString(R.string.addsuccess));
				ContactFriendsInfoStorage.getInstance().updateContactFriendType(aContactFriend.getBase().getUser_id(),ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				aContactFriend.setType(ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				UserProfileUtils.showUserProfile(SystemContactFriendsActivity.this, aContactFriend.getBase().getUser_id());
				if(mSystemContactFriendsManager != null){
					mSystemContactFriendsManager.updateFilter();
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String aResponseCode) {
				BFLOG.e("sendRequest", "onFailure:" + aResponseCode);
				T.showShort(SystemContactFriendsActivity.this, ErrorCode.getErrorStr(SystemContactFriendsActivity.this, aResponseCode));
				dismissProgressDialog();
			}

			@Override
			public void onNeedVerify() {
				BFLOG.e("sendRequest", "onNeedVerify");
				Intent i = new Intent(SystemContactFriendsActivity.this, NeedVerification.class);
				i.putExtra("friendid", aContactFriend.getBase().getUser_id());
				// A verification message is needed first. NeedVerification reports back through
				// onActivityResult, using the friend id passed here.
				startActivityForResult(i, (REQUESTCODE_SENDMSG));
				dismissProgressDialog();
			}
			
			@Override
			public void onVerifyHaveSend(){
				BFLOG.e("sendRequest", "onVerifyHaveSend");
				dismissProgressDialog();
			}

			@Override
			public void onAlreadyFriend(){
				BFLOG.e("sendRequest", "onAlreadyFriend");
				T.showShort(SystemContactFriendsActivity.this, getResources().getString(R.string.alreadyfriend));
				ContactFriendsInfoStorage.getInstance().updateContactFriendType(aContactFriend.getBase().getUser_id(),ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				aContactFriend.setType(ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				UserProfileUtils.showUserProfile(SystemContactFriendsActivity.this, aContactFriend.getBase().getUser_id());
				if(mSystemContactFriendsManager != null){
					mSystemContactFriendsManager.updateFilter();
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onAddSuccess(FriendBase friendBase) {
				// Only the immediate-add callback also saves the returned friend record to local
				// friend storage.
				FriendInfoStorage.getInstance().setFriendBaseInfo(friendBase, true);
				T.showShort(SystemContactFriendsActivity.this, getResources().getString(R.string.addsuccess));
				ContactFriendsInfoStorage.getInstance().updateContactFriendType(aContactFriend.getBase().getUser_id(),ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				aContactFriend.setType(ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				UserProfileUtils.showUserProfile(SystemContactFriendsActivity.this, aContactFriend.getBase().getUser_id());
				if(mSystemContactFriendsManager != null){
					mSystemContactFriendsManager.updateFilter();
				}
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on results from the verification screen that carry data and report addfriend
		// as true. Any other result leaves the list unchanged.
		if (((REQUESTCODE_SENDMSG) == requestCode) && data != null) {
			boolean addfriend = data.getBooleanExtra("addfriend", false);
			if (addfriend) {
				String friendid = data.getStringExtra("friendid");
				ContactFriendsInfoStorage.getInstance().updateContactFriendType(friendid, ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				if(mSystemContactFriendsAdapter != null){
					// The adapter's row is updated by id here because, unlike in sendmessage, no
					// ContactFriend object is at hand.
					mSystemContactFriendsAdapter.setType(friendid, ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_HAVE_ADD);
				}
				if(mSystemContactFriendsManager != null){
					mSystemContactFriendsManager.updateFilter();
				}
			}
		}
	}
	

	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == HANDLER_ACTION_UPDATELIST) {
			mSystemContactFriendsAdapter.notifyDataSetChanged();
		} else if(aMsg.what == HANDLER_SAVE_CONTACT_FINISH){
			mSystemContactFriendsManager.initList();
		} else if(aMsg.what == HANDLER_UPLOAD_CONTACT_FINISH){
			ApiFriends.getInstance().getContactList(SystemContactFriendsActivity.this, new OnGetContactListListener() {
				@Override
				public void onSuccess(final ContactFriend[] aContactFriend) {
					// A null or empty server list is treated as a failure, so nothing is saved and
					// the fail branch runs.
					if (aContactFriend != null && aContactFriend.length > 0) {
						isUploadContacts = false;
						// Storage writes run on a new thread. The reload is posted back as a
						// message instead of being called from that thread.
						Thread thread = new Thread() {
							public void run() {
								ContactFriendsInfoStorage.getInstance().setContactFriendInfos(aContactFriend);
								sendEmptyMessage(HANDLER_SAVE_CONTACT_FINISH);
							}
						};
						thread.start();

					} else {
						isUploadContacts = false;
						dismissProgressDialog();
						sendEmptyMessage(HANDLER_UPLOAD_CONTACT_FAIL);
					}
				}

				@Override
				public void onFailure(String aResponseCode) {
					isUploadContacts = false;
					T.showShort(SystemContactFriendsActivity.this, ErrorCode.getErrorStr(SystemContactFriendsActivity.this, aResponseCode));
					dismissProgressDialog();
					sendEmptyMessage(HANDLER_UPLOAD_CONTACT_FAIL);
				}
			});
		} else if(aMsg.what == HANDLER_UPLOAD_CONTACT_FAIL || aMsg.what == HANDLER_ACTION_UPDATELIST || aMsg.what == HANDLER_UPLOAD_CONTACT_TIMEOUT){
			if(mSystemContactFriendsManager.getSystemContactCount() == 0){
				nodataview.setVisibility(View.VISIBLE);
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Acts only when canClick() allows it, and setClick() is called before the search screen
		// opens.
		if (canClick()) {
			setClick();
			if (v.getId() == R.id.contact_listview_search) {
				Intent intent = new Intent(this, SearchableActivity.class);
				intent.putExtra("type",SearchableUtils.SEARCH_CONTACT_FRIEND);
				startActivity(intent);
			}
		}
	}

	@Override
	public void OnSyncContactFinish(boolean isSucccess) {
		// Turns the sync result into a handler message, so the rest of the chain runs through
		// onHandleMessage.
		sendEmptyMessage(isSucccess ? HANDLER_UPLOAD_CONTACT_FINISH
				: HANDLER_UPLOAD_CONTACT_FAIL);
	}

	@Override
	public void onComplete() {
		// While an upload is still in progress the dialog stays up, so a cached list loading first
		// does not hide the wait for server results.
		if(!isUploadContacts){
			dismissProgressDialog();
		}
		mContactFriendList = mSystemContactFriendsManager.getContactFriendList();
		if(mContactFriendList != null){
			if(mContactFriendList.size()>0){
				mSections = mSystemContactFriendsManager.getSections();
				mMap = mSystemContactFriendsManager.getMap();
				mPositions = mSystemContactFriendsManager.getPositions();
				mSystemContactFriendsAdapter.setData(mContactFriendList,mMap,mSections,mPositions);
				
				// One label per section, in section order. For sections ["1", "2", "A"] the bar
				// shows the first character of the "weitianjia" string, the first character of the
				// "yitianjia" string, and "A".
				String[] mQuickIndexBar = new String[mSections.size()];
				for(int i=0;i<mSections.size();i++){
					if (mSections.get(i).equals("1")) {
						mQuickIndexBar[i] = getString(R.string.weitianjia).substring(0, 1);
					} else if (mSections.get(i).equals("2")) {
						mQuickIndexBar[i] = getString(R.string.yitianjia).substring(0, 1);
					} else {
						mQuickIndexBar[i] = mSections.get(i);
					}
				}
				mLetter.initQuickBarIndex(mQuickIndexBar);
				mLetter.setVisibility(View.VISIBLE);
			}else{
				mLetter.setVisibility(View.GONE);
			}
		} else {
			// With a null list, the section data is still copied from the manager, but the adapter
			// is not given new data and the index bar is hidden.
			mSections = mSystemContactFriendsManager.getSections();
			mMap = mSystemContactFriendsManager.getMap();
			mPositions = mSystemContactFriendsManager.getPositions();
			mLetter.setVisibility(View.GONE);
		}
	}


	@Override
	public void onOptionClick(ContactFriend aContactFriend) {
		if (canClick()) {
			setClick();
			if (aContactFriend != null) {
				if (aContactFriend.getType() == ContactFriendsInfoStorage.FRIEND_CONTACT_TYPE_INVITE) {
					FriendUtils.inviteContactFriends(this,null, aContactFriend.getPhone());
				} else {
					sendmessage(aContactFriend, "");
				}
			}
		}
	}

	@Override
	public void OnFriendAdd(FriendBase aFriendBase) {
		if (mSystemContactFriendsAdapter != null) {
			mSystemContactFriendsAdapter.onFriendAdd(aFriendBase.getBase().getUser_id());
		}
		if(mSystemContactFriendsManager != null){
			mSystemContactFriendsManager.updateFilter();
		}
	}


	@Override
	public void OnFriendChagend(FriendBase aFriendBase) {}

	@Override
	public void OnFriendRemove(String aUserID) {
		if (mSystemContactFriendsAdapter != null) {
			mSystemContactFriendsAdapter.onFriendRemove(aUserID);
		}
		if(mSystemContactFriendsManager != null){
			mSystemContactFriendsManager.updateFilter();
		}
	}
	

	@Override
	public void OnFriendShareCountChanged(String aUserID, int aShareCount) {}

	@Override
	public void OnFriendStoreCountChanged(String aUserID, int aStoreCount) {}

	@Override
	public void OnFriendAddStoreInfoChanged(String aFriendTotal, String aFriendStoreTotal, String aNewStoreTotal) {}

	

}
