/*
 * Backs the settings screen for one chat session, holding the session record and dialog details
 * that the hosting activity passes in before the view is built. When the view is created, the
 * fragment finds its rows and hides group-only rows for single sessions, then fills the name,
 * toggles and member count from the stored details. Outside callers push later changes through the
 * update methods, and a full refresh goes through a handler message that re-runs the view setup.
 * The notification and show-name toggles change the checkbox and model at once, call the server,
 * and undo the change if the server rejects it. Exit-and-delete and clear-history each ask for
 * confirmation and report the outcome to ChatMessageObserver.
 */
package com.vellania.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiIm;
import com.vellania.api.listener.OnDelDialogListener;
import com.vellania.api.listener.OnDialogRemindListener;
import com.vellania.api.listener.OnDialogShowNameListener;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatRecordInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.T;

public class ChatSettingFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * One shared fragment object, created on first getInstance call and dropped in onDestroy so
	 * that the next call builds a fresh one.
	 */
	private static ChatSettingFragment mInstance = null;

	private CheckBox mNotificationCheckbox = null;
	private CheckBox mShowNameCheckbox = null;
	private TextView mMemberCountTextView = null;
	private TextView mChatNameView = null;
	
	private LinearLayout chat_setting_name_view = null;
	private LinearLayout chat_setting_notification = null;
	private LinearLayout chat_setting_report = null;
	private TextView chat_setting_exit_del = null;
	private LinearLayout chat_setting_clear = null;
	private LinearLayout chat_setting_showname = null;

	private ChatSessionInfo mChatSessionInfo = null;
	private DialogDetailBase mDialogDetailBase = null;
	
	/**
	 * Message code that updateSessionInfo posts and onHandleMessage answers by re-running
	 * initView.
	 */
	private int HANDLE_RELOAD_DATA = 1;
	
	public static ChatSettingFragment getInstance(){
		if(mInstance == null)
			mInstance = new ChatSettingFragment();
		return mInstance;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only when it points at this object, so destroying some other
		// ChatSettingFragment leaves the current one in place.
		if (mInstance == this) {
			mInstance = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.chat_setting);
	}
	
	/**
	 * Stores the state that initView, the toggles, exit and clear all read; call it before the
	 * view is created so the first initView shows these values.
	 */
	public void setChatSessionInfo(ChatSessionInfo aChatSessionInfo, DialogDetailBase aDialogDetailBase){
		mChatSessionInfo = aChatSessionInfo;
		mDialogDetailBase = aDialogDetailBase;
	}
	
	/**
	 * The title is always stored on the session info, but the subject and the visible name change
	 * only when dialog details exist, and the text view only when it has been found and
	 * getBaseActivity is non-null.
	 */
	public void updateSessionName(String aNewName){
		if(mChatSessionInfo != null){
			mChatSessionInfo.setTitle(aNewName);
			if(mDialogDetailBase != null){
				mDialogDetailBase.getBase().setSubject(aNewName);
				if(mChatNameView != null && getBaseActivity() != null)
					mChatNameView.setText(aNewName);
			}
		}
	}
	
	public void updateMemberCount(int aNewCount){
		if(mDialogDetailBase != null){
			mDialogDetailBase.getBase().setMembercount(aNewCount);
			// The count string resource has a "%" placeholder; for example, a count of 5 replaces
			// every "%" with "5".
			if(mMemberCountTextView != null && getBaseActivity() != null)
				mMemberCountTextView.setText(getString(R.string.chat_setting_member_count).replace("%", String.valueOf(aNewCount)));
		}
	}
	
	public void updateNotification(boolean isNotifyEnable){
		if(mChatSessionInfo != null){
			mChatSessionInfo.setNotifyEnable(isNotifyEnable);
			if(mDialogDetailBase != null){
				mDialogDetailBase.setPushEnable(isNotifyEnable);
				if(mNotificationCheckbox != null && getBaseActivity() != null)
					mNotificationCheckbox.setChecked(isNotifyEnable);
			}	
		}
	}
	
	/**
	 * If the cached member array length differs from the new member count, for example 3 cached
	 * users while aBase reports 4, the whole detail is reloaded from storage by dialog id;
	 * otherwise only the base is swapped in. A null member array takes the swap path.
	 */
	public void updateSessionInfo(DialogBase aBase, ChatSessionInfo aChatSessionInfo){
		mChatSessionInfo = aChatSessionInfo;
		if(mDialogDetailBase != null){
			if(mDialogDetailBase.getUserbase() != null && mDialogDetailBase.getUserbase().length != aBase.getMembercount()){
				mDialogDetailBase = ChatMultiSessionDetailInfoStorage.getInstance().getDialogDetailBase(mDialogDetailBase.getBase().getId());
			}else
				mDialogDetailBase.setBase(aBase);
		}
		// The view is refreshed through the handler message, so initView runs in onHandleMessage
		// and not within this call.
		sendEmptyMessage(HANDLE_RELOAD_DATA);
	}
	
	public void setSingleMode(boolean isSingleMode){
	}
	
	/**
	 * For single sessions this hides the name, notification, report, exit and show-name rows; the
	 * members and clear rows stay visible.
	 */
	private void checkType(){
		if(mChatSessionInfo != null && mChatSessionInfo.getType() == ChatSessionInfo.SESSIONTYPE.SINGLE){
			chat_setting_name_view.setVisibility(View.GONE);
			chat_setting_notification.setVisibility(View.GONE);
			chat_setting_report.setVisibility(View.GONE);
			chat_setting_exit_del.setVisibility(View.GONE);
			chat_setting_showname.setVisibility(View.GONE);
		}
	}
	
	private void initView(){
		// The count defaults to 1 when no dialog details are set, and the name and checkboxes then
		// keep their layout defaults.
		int membercount = 1;
		if(mDialogDetailBase != null){
			membercount = mDialogDetailBase.getBase().getMembercount();
			// A null or empty subject shows the "no name" string.
			if(mDialogDetailBase.getBase().getSubject() != null && mDialogDetailBase.getBase().getSubject().length() > 0)
				mChatNameView.setText(mDialogDetailBase.getBase().getSubject());
			else
				mChatNameView.setText(R.string.chat_setting_noname);
			
			mNotificationCheckbox.setChecked(mDialogDetailBase.isPushEnable());
			mShowNameCheckbox.setChecked(mDialogDetailBase.isShowNameEnable());
		}
		mMemberCountTextView.setText(getBaseActivity().getString(R.string.chat_setting_member_count).replace("%", String.valueOf(membercount)));
	}
	
	/**
	 * Optimistic toggle that expects mDialogDetailBase to be set. The checkbox and model change
	 * first, and observers are told right after the request is issued. On success the server's
	 * value is stored and saved to storage. On failure the model, the checkbox and the observers
	 * are all set back to the opposite value.
	 */
	private void setNotification(final boolean aEnable){
		mNotificationCheckbox.setChecked(aEnable);
		mDialogDetailBase.setPushEnable(aEnable);
		showLoadingProgressDialog(R.string.waiting);
		ApiIm.getInstance().setDialogRemind(getBaseActivity(), mDialogDetailBase.getBase().getId(), aEnable, new OnDialogRemindListener() {
			
			@Override
			public void onSuccess(boolean aRemind) {
				mDialogDetailBase.setPushEnable(aRemind);
				ChatMultiSessionDetailInfoStorage.getInstance().updateDialogNotification(mDialogDetailBase.getBase().getId(), aRemind);
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				T.showLong(getBaseActivity(), ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
				dismissProgressDialog();
				
				mDialogDetailBase.setPushEnable(!aEnable);
				mNotificationCheckbox.setChecked(!aEnable);
				ChatMessageObserver.getInstance().OnNotificationChanged(mDialogDetailBase.getBase().getId(), !aEnable);
			}
		});
		
		// This runs right after the request is issued and does not wait for the reply, so a
		// failure later sends a second notification with the reversed value.
		ChatMessageObserver.getInstance().OnNotificationChanged(mDialogDetailBase.getBase().getId(), aEnable);
	}
	
	/**
	 * Same optimistic pattern as setNotification, but for showing member names: the change is
	 * applied locally, then confirmed by the server or rolled back.
	 */
	private void setShowName(final boolean aEnable){
		mShowNameCheckbox.setChecked(aEnable);
		mDialogDetailBase.setShowNameEnable(aEnable);
		showLoadingProgressDialog(R.string.waiting);
		ApiIm.getInstance().setShowName(getBaseActivity(), mDialogDetailBase.getBase().getId(), aEnable, new OnDialogShowNameListener() {
			
			@Override
			public void onSuccess(boolean aShowName) {
				mDialogDetailBase.setShowNameEnable(aShowName);
				ChatMultiSessionDetailInfoStorage.getInstance().updateDialogShowName(mDialogDetailBase.getBase().getId(), aShowName);
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				T.showLong(getBaseActivity(), ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
				dismissProgressDialog();
				
				mShowNameCheckbox.setChecked(!aEnable);
				mDialogDetailBase.setShowNameEnable(!aEnable);
				ChatMessageObserver.getInstance().OnShowNameChanged(mDialogDetailBase.getBase().getId(), !aEnable);
			}
		});
		
		ChatMessageObserver.getInstance().OnShowNameChanged(mDialogDetailBase.getBase().getId(), aEnable);
	}
	
	/**
	 * Casts the host activity to ChatActivity, so this fragment must be shown inside one; the
	 * edit-name action below has the same requirement.
	 */
	private void openMemberView(){
		((ChatActivity)getBaseActivity()).showDialogMember(mChatSessionInfo, mDialogDetailBase);
	}
	
	private void openEditNameView(){
		((ChatActivity)getBaseActivity()).showDialogEditName(mChatSessionInfo, mDialogDetailBase);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, and kept in mRootView so that onViewCreated can look up the
		// rows.
		mRootView = View.inflate(getBaseActivity(), R.layout.chat_setting, null);
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRootView.findViewById(R.id.chat_setting_members).setOnClickListener(this);
		
		chat_setting_name_view = (LinearLayout)mRootView.findViewById(R.id.chat_setting_name_view);
		chat_setting_name_view.setOnClickListener(this);
		
		chat_setting_notification = (LinearLayout)mRootView.findViewById(R.id.chat_setting_notification);
		chat_setting_notification.setOnClickListener(this);
		
		chat_setting_report = (LinearLayout)mRootView.findViewById(R.id.chat_setting_report);
		chat_setting_report.setOnClickListener(this);
		
		chat_setting_exit_del = (TextView)mRootView.findViewById(R.id.chat_setting_exit_del);
		chat_setting_exit_del.setOnClickListener(this);
		
		chat_setting_clear = (LinearLayout)mRootView.findViewById(R.id.chat_setting_clear);
		chat_setting_clear.setOnClickListener(this);
		
		chat_setting_showname = (LinearLayout)mRootView.findViewById(R.id.chat_setting_showname);
		chat_setting_showname.setOnClickListener(this);
		
		mNotificationCheckbox = (CheckBox)mRootView.findViewById(R.id.chat_setting_notification_checkbox);
		mShowNameCheckbox = (CheckBox)mRootView.findViewById(R.id.chat_setting_showname_checkbox);
		mMemberCountTextView = (TextView)mRootView.findViewById(R.id.chat_setting_members_count);
		mChatNameView = (TextView)mRootView.findViewById(R.id.chat_setting_name);

		// Both steps need the view references found above, so they must run after the lookups.
		checkType();
		initView();
	}
	
	@Override
	public void back() {
		((ChatActivity)getBaseActivity()).showMessageView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home/up arrow acts the same as back.
		if (item.getItemId() == android.R.id.home) {
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		if(aMsg.what == HANDLE_RELOAD_DATA){
			initView();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.chat_setting_members){
			openMemberView();
		}else if(v.getId() == R.id.chat_setting_name_view){
			openEditNameView();
		}else if(v.getId() == R.id.chat_setting_notification){
			// Each click asks for the opposite of the checkbox's current state.
			setNotification(mNotificationCheckbox.isChecked() ? false : true);
		}else if(v.getId() == R.id.chat_setting_showname){
			setShowName(mShowNameCheckbox.isChecked() ? false : true);
		}else if(v.getId() == R.id.chat_setting_report){
			// reporting is not handled here
		}else if(v.getId() == R.id.chat_setting_exit_del){
			delExit();
		}else if(v.getId() == R.id.chat_setting_clear){
			clearLog();
		}
	}
	
	/**
	 * The right button deletes the dialog on the server. On success it removes the local session,
	 * dialog details and all records, tells observers, and finishes the activity. On failure it
	 * only shows the error. The left button and the back key just close the prompt.
	 */
	private void delExit(){
		getBaseActivity().showVellaniaDialog(getBaseActivity(), getString(R.string.prompt), getString(R.string.chat_setting_exit_del_dialog), new VellaniaDialog.OnVellaniaDialogClick() { 
			
			@Override
			public void OnRightClick(final Dialog aDialog) {
				showLoadingProgressDialog(R.string.waiting);
				ApiIm.getInstance().delDialog(getBaseActivity(), mDialogDetailBase.getBase().getId(), new OnDelDialogListener() {
					
					@Override
					public void onSuccess() {
						dismissProgressDialog();
						// Local data is deleted only after the server confirms the delete.
						ChatSessionInfoStorage.getInstance().deleteSession(mChatSessionInfo.getRecordid());
						ChatMultiSessionDetailInfoStorage.getInstance().deleteDialog(mDialogDetailBase.getBase().getId());
						ChatRecordInfoStorage.getInstance(getBaseActivity()).deleteAll(mChatSessionInfo.getRecordid());
						ChatMessageObserver.getInstance().OnExit(mDialogDetailBase.getBase().getId());
						aDialog.dismiss();
						// Finishes the whole hosting activity, which closes the chat screen with
						// it.
						getBaseActivity().finish();
					}
					
					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(getBaseActivity(), ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
						dismissProgressDialog();
						aDialog.dismiss();
					}
				});
			}
			
			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
			}
		});
	}
	
	/**
	 * Clears the history locally only, with no server call: records are deleted by record id and
	 * observers are told by session id.
	 */
	private void clearLog(){
		getBaseActivity().showVellaniaDialog(getBaseActivity(), getString(R.string.prompt), getString(R.string.chat_setting_clear_dialog), new VellaniaDialog.OnVellaniaDialogClick() { 
			
			@Override
			public void OnRightClick(final Dialog aDialog) {
				ChatRecordInfoStorage.getInstance(getBaseActivity()).deleteAll(mChatSessionInfo.getRecordid());
				ChatMessageObserver.getInstance().OnClearLog(mChatSessionInfo.getSessionid());
				aDialog.dismiss();
			}
			
			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
			}
			
			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
			}
		});
	}
	
}
