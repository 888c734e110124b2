/*
 * Keeps one shared instance that fans chat events out to every registered OnChatMessageListener.
 * Screens register with addObserver and leave with removeObserver, and event sources call one of
 * the On* methods, which hands the same arguments to each listener in the order they were added.
 * The only shared state is the listener list of the lazily created instance. A listener must not
 * add or remove observers from inside a callback, since the for-each loop over an ArrayList would
 * then throw ConcurrentModificationException.
 */
package com.vellania.chat;

import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogBase;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.UserBase;

import java.util.ArrayList;

public class ChatMessageObserver
{
	/**
	 * Stays null until the first getInstance call creates the instance.
	 */
	private static ChatMessageObserver 				mInstance 		= null;
	/**
	 * Registration order is dispatch order, and a listener stays referenced here until
	 * removeObserver is called for it.
	 */
	private ArrayList<OnChatMessageListener> 		mListener 		= new ArrayList<OnChatMessageListener>();
	
	/**
	 * Creates the instance on first use, and every later call returns that same object.
	 */
	public static ChatMessageObserver getInstance(){
		if(mInstance == null){
			mInstance =new ChatMessageObserver();
		}
		return mInstance;
	}
	
	public void addObserver(OnChatMessageListener aOnFriendInfoListener)
	{
		// contains compares with equals, so null and a listener equal to one already registered
		// are both ignored, and no listener is ever called twice for one event.
		if (aOnFriendInfoListener != null 
		        && !mListener.contains(aOnFriendInfoListener))
		{
			mListener.add(aOnFriendInfoListener);
		}
	}
	
	public void removeObserver(OnChatMessageListener aOnFriendInfoListener)
	{
		// Because addObserver refuses duplicates, at most one entry matches, and removing a
		// listener that was never added does nothing.
		if(aOnFriendInfoListener != null && mListener.contains(aOnFriendInfoListener))
		{
			mListener.remove(aOnFriendInfoListener);
		}
	}
	
	public void OnUpdateSessionView(ChatSessionInfo item)
	{
		// With no listeners registered the call does nothing, and if a listener throws, the
		// listeners after it in the list are not called for this event.
		for (OnChatMessageListener listener : mListener){
			listener.OnUpdateSessionView(item);
        }
	}
	
	/**
	 * The session ID is a String here and in OnUpdateSessionView's item, while OnNameChanged and
	 * the other settings events take it as an int.
	 */
	public void OnUpdateSessionTips(String aSessionID, String aTips)
	{
		for (OnChatMessageListener listener : mListener){
			listener.OnUpdateSessionTips(aSessionID, aTips);
        }
	}
	
	public void OnUpdateChatListview(ChatMsgEntity msgEntity, String aSessionID)
	{
		for (OnChatMessageListener listener : mListener){
			listener.OnUpdateChatListview(msgEntity, aSessionID);
        }
	}
	
	public void OnMessageSendSuccess(String msgid)
	{
	    for (OnChatMessageListener listener : mListener){
            listener.OnMessageSendSuccess(msgid);
        }
	}
	
	public void OnMessageSendFail(String msgid)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnMessageSendFail(msgid);
        }
    }
	
	public void OnResendMessage(ChatMsgEntity entity)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnResendMessage(entity);
        }
    }
	
	public void OnShowPersonalActivity(ChatMsgEntity entity)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnShowPersonalActivity(entity);
        }
    }
	
	public void OnToBeDialogMemeber()
	{
	    for (OnChatMessageListener listener : mListener){
            listener.OnToBeDialogMemeber();
        }
	}
	
	public void OnToBeKickOffDialog()
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnToBeKickOffDialog();
        }
    }
	
	/**
	 * Sent by ChatNameEditFragment once the server has accepted a new subject and it has been
	 * stored, so listeners receive the confirmed name.
	 */
	public void OnNameChanged(int aSessionID, String aNewName)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnNameChanged(aSessionID, aNewName);
        }
    }
	
	public void OnMemberCountChanged(int aSessionID, int aNewCount)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnMemberCountChanged(aSessionID, aNewCount);
        }
    }
	
	public void OnNotificationChanged(int aSessionID, boolean aEnable)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnNotificationChanged(aSessionID, aEnable);
        }
    }
	
	public void OnShowNameChanged(int aSessionID, boolean aEnable)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnShowNameChanged(aSessionID, aEnable);
        }
    }
	
	/**
	 * Like OnUpdateSessionTips, this takes the session ID as a String rather than an int.
	 */
	public void OnClearLog(String aSessionID)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnClearLog(aSessionID);
        }
    }
	
	public void OnReport(int aSessionID)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnReport(aSessionID);
        }
    }
	
	public void OnExit(int aSessionID)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnExit(aSessionID);
        }
    }
	
	public void OnReloadList()
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnReloadList();
        }
    }
	
	public void OnBeAdded(DialogDetailBase aDetailBase, String aCreateName)
	{
        for (OnChatMessageListener listener : mListener){
            listener.OnBeAdded(aDetailBase, aCreateName);
        }
    }
    
	/**
	 * The members array and the new member's name are passed through unchanged, and each listener
	 * gets the same array object.
	 */
	public void OnMemberAdd(DialogBase aBase, UserBase[] aMembers, String aNewMemberName){
        for (OnChatMessageListener listener : mListener){
            listener.OnMemberAdd(aBase, aMembers, aNewMemberName);
        }
	}
	
	public void OnMemberBeKick(DialogBase aBase, String aMemberID, String aMemberName, String aKickUserName){
        for (OnChatMessageListener listener : mListener){
            listener.OnMemberBeKick(aBase, aMemberID, aMemberName, aKickUserName);
        }
	}
	
	public void OnMemberLeave(DialogBase aBase, String aMemberID, String aMemberName){
        for (OnChatMessageListener listener : mListener){
            listener.OnMemberLeave(aBase, aMemberID, aMemberName);
        }
	}
	
	public void OnSessionInfoChanged(DialogBase aBase, String aCreateName){
		for (OnChatMessageListener listener : mListener){
			listener.OnSessionInfoChanged(aBase, aCreateName);
		}
	}
	/**
	 * Like the other settings events, this takes an int session ID, together with the name of
	 * whoever changed the logo.
	 */
	public void OnSessionLogoChanged(int aSessionID, String aEditerName){
		for (OnChatMessageListener listener : mListener){
			listener.OnSessionLogoChanged(aSessionID, aEditerName);
		}
	}
}
