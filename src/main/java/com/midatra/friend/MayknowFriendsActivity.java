/*
 * Shows the stored people-you-may-know list, lets the user open a profile, hide an entry or send a
 * friend request, and keeps each entry's type in step with the friend store. onCreate loads
 * entries from MayknowFriendsInfoStorage into mMayKnowFriendList and hands that same list to
 * MayknowFriendsAdapter. checkStatus then marks existing friends on a worker thread and posts
 * ACTION_UPDATELIST, so the refresh runs in onHandleMessage. The type drives each row: 1 shows the
 * add button, 2 marks an existing friend and 3 a request waiting for an answer. Requests that need
 * a note go through NeedVerification, whose result onActivityResult turns into type 2 or 3, and
 * FriendInfoObserver callbacks flip rows between 1 and 2 while the screen is alive.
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
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.MayknowFriendsInfoStorage;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.model.MayKnowFriend;
import com.vellania.service.PushInfoObserver;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.T;

import java.util.ArrayList;

public class MayknowFriendsActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OnFriendInfoListener,
		MayknowFriendsAdapterListener {
	private MayknowFriendsAdapter mMayKnowFriendAdapter = null;
	/**
	 * Shared with the adapter, because setData stores this very list, so edits here show once the
	 * adapter is notified. It stays null when storage held no entries.
	 */
	private ArrayList<MayKnowFriend> mMayKnowFriendList = null;
	private ListView mNewFriendsList = null;
	/**
	 * Request code for NeedVerification, checked in onActivityResult. It lives apart from
	 * ACTION_UPDATELIST, which is a message code, so their equal values never meet.
	 */
	private final int REQUESTCODE_SENDMSG = 1;
	private View nodataview;
	/**
	 * Message code posted from the checkStatus thread; onHandleMessage answers it by refreshing
	 * the adapter.
	 */
	private final int ACTION_UPDATELIST = 1;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mayknow_friend_layout);
		mNewFriendsList = (ListView) this.findViewById(R.id.list);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.maybe_know_friends);
		nodataview = findViewById(R.id.nodata);
		
		// Opening the screen clears the pending may-know count and the unread marks before the
		// list is built.
		PushInfoObserver.getInstance().clearMayKnowFriendCount(this);
		MayknowFriendsInfoStorage.getInstance().clearRead();
		mMayKnowFriendAdapter = new MayknowFriendsAdapter(this);
		mNewFriendsList.setAdapter(mMayKnowFriendAdapter);
		mNewFriendsList.setOnItemLongClickListener(this);
		mNewFriendsList.setOnItemClickListener(this);
		mMayKnowFriendAdapter.setOnMayknowFriendsAdapterListener(this);
		// The stored array is copied into the list that the adapter and this activity share.
		// checkStatus runs only when there is at least one entry, so mMayKnowFriendList is
		// non-null whenever updateStatus later walks it.
		MayKnowFriend[] tList = MayknowFriendsInfoStorage.getInstance()
				.getMayKnowFriends();
		if (tList != null && tList.length > 0) {
			mMayKnowFriendList = new ArrayList<MayKnowFriend>();
			for (MayKnowFriend tF : tList) {
				mMayKnowFriendList.add(tF);
			}
			mMayKnowFriendAdapter.setData(mMayKnowFriendList);
			nodataview.setVisibility(View.GONE);
			checkStatus();
		} else
			nodataview.setVisibility(View.VISIBLE);
		// Registered last and removed in onDestroy; OnFriendAdd and OnFriendRemove then retype
		// rows as friends come and go.
		FriendInfoObserver.getInstance().addObserver(this);
	}
	/**
	 * Sets the type of the first in-memory entry whose user ID matches; the caller updates storage
	 * separately. If no ID matches, the list is left unchanged.
	 */
	private void updateStatus(String aUserID,int aType){
		for(MayKnowFriend t:mMayKnowFriendList){
			if(t.getBase().getUser_id().equals(aUserID)){
				t.setType(aType);
				break;
			}
		}
	}
	// Marks people who are already friends in the background, then refreshes the list
	private void checkStatus() {
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				// Rereads storage rather than the shared list and joins the IDs with commas, so
				// users a, b and c give "a,b,c", which is passed to isExistList in one call.
				MayKnowFriend[] tList = MayknowFriendsInfoStorage.getInstance()
						.getMayKnowFriends();
				if (tList != null && tList.length > 0) {
					String tUsers = null;
					for (MayKnowFriend t : tList) {
						if (tUsers == null)
							tUsers = t.getBase().getUser_id();
						else
							tUsers = tUsers + "," + t.getBase().getUser_id();
					}
					String[] tUserList = FriendInfoStorage.getInstance()
							.isExistList(tUsers);
					// Each ID that comes back is set to type 2 in both storage and the in-memory
					// list. The adapter refresh is posted rather than called here because views
					// may only be touched on the UI thread, and nothing is posted when no ID comes
					// back.
					if (tUserList != null && tUserList.length > 0) {

						for (String tUserID : tUserList) {
							MayknowFriendsInfoStorage.getInstance()
									.updateMayKnowFriendType(tUserID, MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD);
							updateStatus(tUserID, 2);
						}

						sendEmptyMessage(ACTION_UPDATELIST);
					}
				}
			}
		};
		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FriendInfoObserver.getInstance().removeObserver(this);
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes mMayKnowFriendList directly, which matches the adapter's rows
		// because both hold the same list. Returning true consumes the long press, so onItemClick
		// does not also fire.
		MayKnowFriend tMayKnowFriend = mMayKnowFriendList.get(position);
		deleteMayKnowFriend(tMayKnowFriend);
		return true;
	}

	/**
	 * Asks for confirmation first. Only the right button deletes: it removes the entry from
	 * storage by user ID and from the shared list, then shows the empty view once no rows remain.
	 * Left and back just close the dialog.
	 */
	private void deleteMayKnowFriend(final MayKnowFriend aMayKnowFriend) {
		String msg = getString(R.string.igone_data);
		String title = getString(R.string.prompt);
	

		showVellaniaDialog(MayknowFriendsActivity.this, title, msg,
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnRightClick(Dialog aDialog) {
						MayknowFriendsInfoStorage.getInstance()
								.deleteMayKnowFriend(
										aMayKnowFriend.getBase().getUser_id());
						mMayKnowFriendList.remove(aMayKnowFriend);
						mMayKnowFriendAdapter.notifyDataSetChanged();
						aDialog.cancel();
						if (mMayKnowFriendAdapter.getCount() == 0)
							nodataview.setVisibility(View.VISIBLE);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MayKnowFriend tMayKnowFriend = mMayKnowFriendList.get(position);
		UserProfileUtils.showUserProfile(MayknowFriendsActivity.this, tMayKnowFriend
				.getBase().getUser_id());
	}
	@Override
	protected void onGestureBack() {
		finish();
	}
	/**
	 * Sends a friend request with the given note. Success, already-friend and add-success all end
	 * the same way: storage and the entry become type 2, a toast appears, the profile opens and
	 * the row is redrawn. onNeedVerify opens NeedVerification with the friend's ID under the
	 * friendid extra, and onFailure only shows the error text for the response code.
	 */
	private void sendmessage(final MayKnowFriend aMayKnowFriend,
			final String message) {
		ApiFriends.getInstance().sendRequest(MayknowFriendsActivity.this,
				aMayKnowFriend.getBase().getUser_id(), message,1,
				new OnSendRequestListener() {

					@Override
					public void onSuccess() {
						BFLOG.e("sendRequest", "onSuccess");

						T.showShort(
								MayknowFriendsActivity.this,
								getResources().getString(R.string.addsuccess));

						MayknowFriendsInfoStorage.getInstance()
								.updateMayKnowFriendType(
										aMayKnowFriend.getBase().getUser_id(),
										2);
						aMayKnowFriend.setType(MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD);
						UserProfileUtils.showUserProfile(
								MayknowFriendsActivity.this,
								aMayKnowFriend.getBase().getUser_id());
						if (mMayKnowFriendAdapter != null)
							mMayKnowFriendAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("sendRequest", "onFailure:" + aResponseCode);
						T.showShort(MayknowFriendsActivity.this,
								ErrorCode.getErrorStr(
										MayknowFriendsActivity.this,
										aResponseCode));
					}

					@Override
					public void onNeedVerify() {
						BFLOG.e("sendRequest", "onNeedVerify");
						Intent i = new Intent(MayknowFriendsActivity.this,
								NeedVerification.class);
						i.putExtra("friendid", aMayKnowFriend.getBase()
								.getUser_id());
						startActivityForResult(i, REQUESTCODE_SENDMSG);
					}

					@Override
					public void onVerifyHaveSend() {
						BFLOG.e("sendRequest", "onVerifyHaveSend");
					}

					@Override
					public void onAlreadyFriend() {
						BFLOG.e("sendRequest", "onAlreadyFriend");

						T.showShort(
								MayknowFriendsActivity.this,
								getResources().getString(
										R.string.alreadyfriend));
						MayknowFriendsInfoStorage.getInstance()
								.updateMayKnowFriendType(
										aMayKnowFriend.getBase().getUser_id(),
										2);

						aMayKnowFriend.setType(MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD);
						UserProfileUtils.showUserProfile(
								MayknowFriendsActivity.this,
								aMayKnowFriend.getBase().getUser_id());
						if (mMayKnowFriendAdapter != null)
							mMayKnowFriendAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAddSuccess(FriendBase friendBase) {
						FriendInfoStorage.getInstance().setFriendBaseInfo(
								friendBase, true);
						T.showShort(
								MayknowFriendsActivity.this,
								getResources().getString(R.string.addsuccess));

						MayknowFriendsInfoStorage.getInstance()
								.updateMayKnowFriendType(
										aMayKnowFriend.getBase().getUser_id(),
										2);
						aMayKnowFriend.setType(MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD);
						UserProfileUtils.showUserProfile(
								MayknowFriendsActivity.this,
								aMayKnowFriend.getBase().getUser_id());
						if (mMayKnowFriendAdapter != null)
							mMayKnowFriendAdapter.notifyDataSetChanged();
					}
				});

	}

	/**
	 * Only results from NeedVerification that carry data are handled. addfriend is checked before
	 * sendsuccess, so an intent carrying both yields type 2, while sendsuccess alone yields type
	 * 3. The adapter's setType also writes storage and redraws the row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (REQUESTCODE_SENDMSG == requestCode) {
			if (data != null) {
				boolean sendsuccess = data.getBooleanExtra("sendsuccess",
						false);
				boolean addfriend = data.getBooleanExtra("addfriend", false);

				if (addfriend) {
					String friendid = data.getStringExtra("friendid");
					MayknowFriendsInfoStorage.getInstance()
							.updateMayKnowFriendType(friendid, MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD);

					if (mMayKnowFriendAdapter != null)
						mMayKnowFriendAdapter.setType(friendid, MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_HAVE_ADD);
				} else if (sendsuccess) {
					String friendid = data.getStringExtra("friendid");
					MayknowFriendsInfoStorage.getInstance()
							.updateMayKnowFriendType(friendid, MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_WAITING_BE_ADD);
					if (mMayKnowFriendAdapter != null)
						mMayKnowFriendAdapter.setType(friendid, MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_WAITING_BE_ADD);
					
				}

			}
		}
	}
	@Override
	protected void onHandleMessage(Message aMsg) {
		if (aMsg.what == ACTION_UPDATELIST) {
			mMayKnowFriendAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Called through FriendInfoObserver when a friend is added elsewhere, so the adapter retypes a
	 * matching row to 2. OnFriendRemove below turns it back to 1, so the add button returns.
	 */
	@Override
	public void OnFriendAdd(FriendBase aFriendBase) {
		if (mMayKnowFriendAdapter != null)
			mMayKnowFriendAdapter.onFriendAdd(aFriendBase.getBase()
					.getUser_id());
	}

	@Override
	public void OnFriendChagend(FriendBase aFriendBase) {

	}

	@Override
	public void OnFriendRemove(String aUserID) {
		if (mMayKnowFriendAdapter != null)
			mMayKnowFriendAdapter.onFriendRemove(aUserID);
	}

	@Override
	public void OnFriendShareCountChanged(String aUserID, int aShareCount) {

	}

	@Override
	public void OnFriendAddStoreInfoChanged(String aFriendTotal,
			String aFriendStoreTotal, String aNewStoreTotal) {
		
	}

	@Override
	public void OnFriendStoreCountChanged(String aUserID, int aStoreCount) {
		
	}

	/**
	 * Fired by the adapter's add button. Only type 1 rows send a request, with an empty note; rows
	 * of type 2 or 3 hide that button.
	 */
	@Override
	public void onOptionClick(MayKnowFriend aMayKnowFriend) {
		if (aMayKnowFriend != null) {
			if (aMayKnowFriend.getType() == MayknowFriendsInfoStorage.FRIEND_MAYKNOW_TYPE_ADD) {
				sendmessage(aMayKnowFriend,"");
			}
		}
	}
}
