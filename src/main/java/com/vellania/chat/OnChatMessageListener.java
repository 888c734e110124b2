/*
 * Callbacks for chat events, covering list reloads, member joins, kicks and exits, renames,
 * setting changes, view updates and the results of sending a message. Several names match the
 * ChatMessageObserver calls that the settings fragment makes.
 */
package com.vellania.chat;

import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.UserBase;

public interface OnChatMessageListener {
	
	public abstract void OnReloadList();
	
	public abstract void OnMemberAdd(DialogBase aBase, UserBase[] aUserbase, String aNewMemberName);
	
	/**
	 * Dialogs are named by int id here and in the notification, show-name, exit, logo,
	 * member-count and report callbacks.
	 */
	public abstract void OnNameChanged(int aId, String aName);
	
	/**
	 * Unlike the callbacks that take an int dialog id, this one is keyed by the session id string.
	 */
	public abstract void OnClearLog(String aSessionId);
	
	public abstract void OnNotificationChanged(int aId, boolean aEnable);
	
	public abstract void OnShowNameChanged(int aId, boolean aEnable);
	
	public abstract void OnMemberBeKick(DialogBase aBase, String aTargetId, String aTargetName, String aKickUserName);
	
	public abstract void OnMemberLeave(DialogBase aBase, String aSourceId, String aSourceName);
	
	public abstract void OnExit(int aId);
	
	public abstract void OnBeAdded(DialogDetailBase aDialogDetailBase, String aCreateName);
	
	public abstract void OnToBeDialogMemeber();
	
	public abstract void OnToBeKickOffDialog();
	
	public abstract void OnSessionInfoChanged(DialogBase aDialogBase, String aCreateName);
	
	public abstract void OnSessionLogoChanged(int aId, String aEditerName);
	
	public abstract void OnMemberCountChanged(int aId, int aMemberCount);
	
	public abstract void OnReport(int aId);
	
	public abstract void OnUpdateSessionView(ChatSessionInfo aSessionInfo);
	
	public abstract void OnUpdateChatListview(ChatMsgEntity aMCM, String aSessionId);
	
	public abstract void OnShowPersonalActivity(ChatMsgEntity aMCM);
	
	public abstract void OnResendMessage(ChatMsgEntity aMCM);
	
	public abstract void OnUpdateSessionTips(String aSessionId, String aTips);
	
	/**
	 * Send results are reported by the message id string.
	 */
	public abstract void OnMessageSendFail(String aMsgId);
	
	public abstract void OnMessageSendSuccess(String aMsgId);
}
