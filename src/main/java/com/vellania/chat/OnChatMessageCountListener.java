/*
 * Callback that receives an updated message count as one int.
 */
package com.vellania.chat;

public interface OnChatMessageCountListener {
	
	public abstract void OnUpdateMessageCount(int aMsgCount);
}
