/*
 * Shows the members of one chat session in a list and lets the user add members through a friend
 * picker or remove one with a long press. The list comes from the group detail's member array when
 * there is one; for a one-to-one session it comes from friend storage or a remote profile lookup.
 * Adding members to a group sends an add request, while adding to a one-to-one chat creates a new
 * group that includes the peer. After each change, the list, the detail's member array, local
 * storage and the member count are updated together. A static instance is kept by getInstance, and
 * setChatSessionInfo must be called before the view is created.
 */
package com.vellania.chat;

import android.app.Dialog;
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
import android.widget.ListView;

import com.midatra.friend.FriendUtils;
import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.vellania.api.ApiIm;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCreateDialogListener;
import com.vellania.api.listener.OnDialogAddListener;
import com.vellania.api.listener.OnDialogKickListener;
import com.vellania.api.listener.OnUserDetailListener;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatMultiSessionMemberInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendProfile;
import com.vellania.model.UserBase;
import com.vellania.network.http.HttpTools;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChatMemberFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Session being shown; stays null until setChatSessionInfo, and createNewMutilChat overwrites
	 * its contents in place with copy.
	 */
	private ChatSessionInfo mChatSessionInfo = null;
	/**
	 * Group detail whose member array feeds the list; after each add or kick it is rebuilt from
	 * mDataArrays so the two stay equal.
	 */
	private DialogDetailBase mDialogDetailBase = null;

	private ListView mListView;
	
	/**
	 * Request code passed to the friend picker and matched again in onActivityResult.
	 */
	private final int REQUESTCODE_SELECT_FRIENDS = 1;
	/**
	 * Message code posted by updateSessionInfo so that onHandleMessage reruns initData.
	 */
	private final int HANDLE_RELOAD_DATA = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.chat_member_title);
	}

	/**
	 * initData reads both fields from onViewCreated, so they must be set before the fragment's
	 * view is created.
	 */
	public void setChatSessionInfo(ChatSessionInfo aChatSessionInfo,
			DialogDetailBase aDialogDetailBase) {
		mChatSessionInfo = aChatSessionInfo;
		mDialogDetailBase = aDialogDetailBase;
	}

	/**
	 * Stores the new session. If the cached member array's length differs from the new member
	 * count (for example 3 cached against a count of 4), the whole detail is reloaded from storage
	 * by the current dialog id; otherwise only its base is replaced. The list is then rebuilt
	 * through the message handler.
	 */
	public void updateSessionInfo(DialogBase aBase,
			ChatSessionInfo aChatSessionInfo) {
		mChatSessionInfo = aChatSessionInfo;

		if (mDialogDetailBase != null) {
			if (mDialogDetailBase.getUserbase() != null
					&& mDialogDetailBase.getUserbase().length != aBase
							.getMembercount()) {
				mDialogDetailBase = ChatMultiSessionDetailInfoStorage
						.getInstance().getDialogDetailBase(
								mDialogDetailBase.getBase().getId());
			} else {
				mDialogDetailBase.setBase(aBase);
			}
		}

		sendEmptyMessage(HANDLE_RELOAD_DATA);
	}

	/**
	 * Changes the title and subject in place; the member list is not reloaded.
	 */
	public void updateSessionName(String aNewName) {
		if (mChatSessionInfo != null) {
			mChatSessionInfo.setTitle(aNewName);
			if (mDialogDetailBase != null) {
				mDialogDetailBase.getBase().setSubject(aNewName);
			}
		}
	}
	
	/**
	 * Replaces the list with the single user fetched by id; initData uses it only for a one-to-one
	 * peer missing from friend storage. If the fetch fails, the list stays empty.
	 */
	private void loadDetailInfo(String mUserid) {
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle = ApiUser.getInstance().Detail(getBaseActivity(), mUserid,
				new OnUserDetailListener() {

					@Override
					public void onSuccess(FriendProfile aFriendProfile) {
						UserBase item = aFriendProfile.getUserInfo().toUserBase();
						mDataArrays.clear();
						mDataArrays.add(item);
						
						// The adapter already holds mDataArrays by reference from initData, so a
						// notify is enough.
						mAdapter.notifyDataSetChanged();
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(getBaseActivity(), ErrorCode.getErrorStr(
								getBaseActivity(), aResponseCode));
						dismissProgressDialog();
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.chat_members_view,
				null);
		initView();
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created here, after onCreateView, so it is bound in initData rather than
		// in initView.
		mAdapter = new ChatMembersAdapter();
		initData();
	}

	private void initView() {
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	/**
	 * Shared list given to the adapter by reference; every add, kick or reload changes this same
	 * instance.
	 */
	private List<UserBase> mDataArrays = new ArrayList<UserBase>();
	private ChatMembersAdapter mAdapter = null;

	/**
	 * Member array first; otherwise, for a one-to-one session, the friend record or a remote
	 * lookup. A group session with no detail leaves the list empty.
	 */
	private void initData() {
		mDataArrays.clear();
		if (mDialogDetailBase != null && mDialogDetailBase.getUserbase() != null
				&& mDialogDetailBase.getUserbase().length > 0) {
			mDataArrays.clear();
			for (UserBase item : mDialogDetailBase.getUserbase()) {
				mDataArrays.add(item);
			}
		} else if (mChatSessionInfo != null
				&& mChatSessionInfo.getType() == ChatSessionInfo.SESSIONTYPE.SINGLE) {
			FriendBase tFriendBase = FriendInfoStorage.getInstance()
					.getFriendBase(mChatSessionInfo.getSessionid());
			if (tFriendBase != null) {
				UserBase item = tFriendBase.getBase();
				mDataArrays.clear();
				mDataArrays.add(item);
				
			} else {
				loadDetailInfo(mChatSessionInfo.getSessionid());
			}
		}
		if (mAdapter != null) {
			mAdapter.setData(mDataArrays);
		}
		// Rebinds on every call, so a reload through the handler refreshes the whole list view.
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chat_members_menu, menu);
	}
	
	@Override
	public void back() {
		// Returns to the settings screen; the cast requires the host to be a ChatActivity, and
		// with no session nothing happens.
		if (mChatSessionInfo != null) {
			((ChatActivity) getBaseActivity()).showSetting(mChatSessionInfo, mDialogDetailBase);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == android.R.id.home) {
			back();
		} else if (item.getItemId() == R.id.action_add_members) {
			// The current member ids are passed to the picker together with the request code.
			List<String> tMemberIds = new ArrayList<String>();

			for (UserBase t : mDataArrays) {
				tMemberIds.add(t.getUser_id());
			}

			FriendUtils.selectMultiFriend(this, tMemberIds,
					REQUESTCODE_SELECT_FRIENDS);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		// Any other message code is ignored.
		if (aMsg.what == HANDLE_RELOAD_DATA) {
			initData();
		}
	}

	/**
	 * Created on demand by getInstance; onDestroy clears it only if it still points to this
	 * fragment, so an older instance being destroyed cannot clear a newer one.
	 */
	private static ChatMemberFragment mInstance;

	public static ChatMemberFragment getInstance() {
		if (mInstance == null) {
			mInstance = new ChatMemberFragment();
		}
		return mInstance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mDataArrays directly, since the adapter shows that same list.
		if (mDataArrays != null && mDataArrays.size() > 0) {
			UserBase entity = mDataArrays.get(position);
			UserProfileUtils.showUserProfile(getActivity(), entity.getUser_id());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long presses do nothing when the list has one member or fewer. Returning true consumes
		// the event, so a click does not also fire.
		if (mDataArrays != null && mDataArrays.size() > 1) {
			UserBase entity = mDataArrays.get(position);

			if (entity != null) {
				deleteMember(entity);
			}
		}
		return true;
	}

	/**
	 * Removing yourself is refused with a message. Otherwise a confirmation is shown, and its
	 * right button sends a kick request using mDialogDetailBase's dialog id, so the detail must be
	 * set. Without a network connection, only an error is shown.
	 */
	private void deleteMember(final UserBase aUser) {
		if (aUser != null) {
			if (!aUser.getUser_id().equals(PublicFunction.getUserId())) {
				getBaseActivity().showVellaniaDialog(
						getBaseActivity(),
						getString(R.string.prompt),
						getString(R.string.chat_member_del).replace("%",
								aUser.getName()),
						new VellaniaDialog.OnVellaniaDialogClick() {

							@Override
							public void OnRightClick(Dialog aDialog) {
								aDialog.dismiss();

								if (HttpTools.isNetConnect()) {
									showLoadingProgressDialog(R.string.waiting);
									mCurrentRequestHandle = ApiIm
											.getInstance()
											.kick(getBaseActivity(),
													mDialogDetailBase.getBase()
															.getId(),
													aUser.getUser_id(),
													new OnDialogKickListener() {

														@Override
														public void onSuccess(
																DialogBase aDialogInfo) {
															T.showShort(
																	getBaseActivity(),
																	getString(R.string.chat_member_del_success));
															// The list is changed first so the array built next
															// mirrors it; removing one of 4 members leaves an
															// array of 3 and a count of 3.
															mDataArrays
																	.remove(aUser);

															UserBase[] newusers = new UserBase[mDataArrays
																	.size()];
															for (int i = 0; i < mDataArrays
																	.size(); i++) {
																newusers[i] = mDataArrays
																		.get(i);
															}
															mDialogDetailBase
																	.setUserbase(newusers);
															ChatMultiSessionMemberInfoStorage
																	.getInstance(
																			getBaseActivity())
																	.deleteMember(
																			mDialogDetailBase
																					.getBase()
																					.getId(),
																			aUser.getUser_id());

															mAdapter.notifyDataSetChanged();
															dismissProgressDialog();

															// Runs after the list change so the stored count
															// matches the new size.
															updateMember(mDataArrays
																	.size());
														}

														@Override
														public void onFailure(
																String aResponseCode) {
															T.showShort(
																	getBaseActivity(),
																	ErrorCode
																			.getErrorStrResId(
																					getBaseActivity(),
																					aResponseCode));
															dismissProgressDialog();
														}
													});
								} else {
									T.showLong(R.string.network_error);
								}
							}

							// Cancelling, whether by the left button or the back key, only closes
							// the dialog.
							@Override
							public void OnLeftClick(Dialog aDialog) {
								aDialog.dismiss();
							}

							@Override
							public void OnBackKeyClick(Dialog aDialog) {
								aDialog.dismiss();
							}
						});
			} else {
				T.showLong(R.string.chat_member_del_self_error);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a picker result with at least one selected friend is handled.
		if (REQUESTCODE_SELECT_FRIENDS == requestCode && mChatSessionInfo != null
				&& !FriendUtils.getSelectFriend().isEmpty()) {
			if (mChatSessionInfo.getType() == ChatSessionInfo.SESSIONTYPE.MULTI) {
				JSONArray userids = new JSONArray();

				for (FriendBase t : FriendUtils.getSelectFriend()) {
					userids.put(t.getBase().getUser_id());
				}

				// Group session ids are numeric strings, as createNewMutilChat stores
				// String.valueOf of the dialog id, so Integer.valueOf can parse them.
				addMember(Integer.valueOf(mChatSessionInfo.getSessionid()),
						userids);

			} else if (mChatSessionInfo.getType() == ChatSessionInfo.SESSIONTYPE.SINGLE) {
				JSONArray userids = new JSONArray();

				for (FriendBase t : FriendUtils.getSelectFriend()) {
					userids.put(t.getBase().getUser_id());
				}
				// A one-to-one session id is the peer's user id; picking A and B in a chat with X
				// sends [A, B, X].
				userids.put(mChatSessionInfo.getSessionid());

				createNewMutilChat(userids);
			}
		}
	}

	/**
	 * Creates a group from the given ids. On success it stores the detail and a new MULTI session
	 * record, copies that record into mChatSessionInfo and replaces the list with the server's
	 * members. It then updates the member count and notifies chat observers.
	 */
	private void createNewMutilChat(final JSONArray userids) {
		showLoadingProgressDialog(R.string.waiting);
		ApiIm.getInstance().createDialog(getBaseActivity(), userids,
				new OnCreateDialogListener() {

					@Override
					public void onSuccess(DialogDetailBase aDialogInfo) {
						ChatMultiSessionDetailInfoStorage.getInstance()
								.setDialogDetailBase(aDialogInfo);

						ChatSessionInfo t = new ChatSessionInfo();
						t.setAvatarid(aDialogInfo.getBase().getLogo());
						t.setSessionid(String.valueOf(aDialogInfo.getBase()
								.getId()));
						t.setStatus(ChatSessionInfo.SESSIONSTATUS.SUCCESS);
						t.setTime(PublicFunction.getCurrentTime());
						// The title falls back to remarksubject when subject is null or empty.
						if (aDialogInfo.getBase().getSubject() != null
								&& aDialogInfo.getBase().getSubject().length() > 0) {
							t.setTitle(aDialogInfo.getBase().getSubject());
						} else {
							t.setTitle(aDialogInfo.getBase().getRemarksubject());
						}
						t.setType(ChatSessionInfo.SESSIONTYPE.MULTI);

						long recordid = ChatSessionInfoStorage.getInstance()
								.setChatSessionInfo(t);

						// The storage record id is set before the copy so that mChatSessionInfo
						// carries it too.
						t.setRecordid(recordid);
						
						mDataArrays.clear();
						
						mChatSessionInfo.copy(t);
						for (UserBase tmp : aDialogInfo.getUserbase()) {
							mDataArrays.add(tmp);
						}
						
						UserBase[] newusers = new UserBase[mDataArrays.size()];
						for (int i = 0; i < mDataArrays.size(); i++) {
							newusers[i] = mDataArrays.get(i);
						}
						// Adopt the new detail only when none is held; otherwise just its member
						// array is replaced below.
						if (mDialogDetailBase == null) {
							mDialogDetailBase = aDialogInfo;
						}
						mDialogDetailBase.setUserbase(newusers);

						mAdapter.notifyDataSetChanged();
						dismissProgressDialog();

						updateMember(mDataArrays.size());
						
						ChatMessageObserver.getInstance().OnUpdateSessionView(mChatSessionInfo);
						ChatMessageObserver.getInstance().OnReloadList();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(
								getBaseActivity(),
								ErrorCode.getErrorStr(getBaseActivity(),
										aResponseCode));
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Writes the count to the in-memory base, then to storage, then to observers, all keyed by
	 * mDialogDetailBase's dialog id, which must be non-null.
	 */
	private void updateMember(int aCount) {
		mDialogDetailBase.getBase().setMembercount(aCount);
		ChatMultiSessionDetailInfoStorage.getInstance()
				.updateDialogMemberCount(mDialogDetailBase.getBase().getId(),
						aCount);
		ChatMessageObserver.getInstance().OnMemberCountChanged(
				mDialogDetailBase.getBase().getId(), aCount);
	}

	/**
	 * Adds users to an existing group. On success the new members are stored, the list and member
	 * array are updated, and so is the member count.
	 */
	private void addMember(int aSessionID, JSONArray aUserIDs) {
		showLoadingProgressDialog(R.string.waiting);
		ApiIm.getInstance().add(getActivity(), aSessionID, aUserIDs,
				new OnDialogAddListener() {

					@Override
					public void onSuccess(DialogBase aDialogInfo,
							UserBase[] aMembers) {
						ChatMultiSessionMemberInfoStorage.getInstance(
								getBaseActivity()).addMembers(
								aDialogInfo.getId(), aMembers);
						for (UserBase tmp : aMembers) {
							// Inserting each at index 0 reverses their order: adding [A, B] to [X]
							// gives [B, A, X].
							mDataArrays.add(0, tmp);
						}
						UserBase[] newusers = new UserBase[mDataArrays.size()];
						for (int i = 0; i < mDataArrays.size(); i++) {
							newusers[i] = mDataArrays.get(i);
						}
						mDialogDetailBase.setUserbase(newusers);

						mAdapter.notifyDataSetChanged();
						dismissProgressDialog();
						
						updateMember(mDataArrays.size());
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(
								getBaseActivity(),
								ErrorCode.getErrorStr(getBaseActivity(),
										aResponseCode));
						dismissProgressDialog();
					}
				});
	}
}
