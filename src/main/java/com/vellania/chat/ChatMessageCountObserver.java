/*
 * Singleton registry of listeners for a chat message count. Null and duplicate listeners are
 * ignored on add, and each broadcast calls every registered listener in the order they were added.
 */
package com.vellania.chat;

import java.util.ArrayList;

public class ChatMessageCountObserver {
	private static ChatMessageCountObserver mInstance = null;

	private ArrayList<OnChatMessageCountListener> mListener = new ArrayList<OnChatMessageCountListener>();

	public static ChatMessageCountObserver getInstance() {
		if (mInstance == null) {
			mInstance = new ChatMessageCountObserver();
		}
		return mInstance;
	}

	public void addObserver(OnChatMessageCountListener aChatMessageCountObserver) {
		if (aChatMessageCountObserver != null
				&& !mListener.contains(aChatMessageCountObserver)) {
			mListener.add(aChatMessageCountObserver);
		}
	}

	public void removeObserver(
			OnChatMessageCountListener aChatMessageCountObserver) {
		if (aChatMessageCountObserver != null
				&& mListener.contains(aChatMessageCountObserver)) {
			mListener.remove(aChatMessageCountObserver);
		}
	}

	/**
	 * Calls every registered listener with the same count; with no listeners it does nothing.
	 */
	public void OnChatMessageCount(int count) {
		for (OnChatMessageCountListener t : mListener) {
			t.OnUpdateMessageCount(count);
		}
	}
}
