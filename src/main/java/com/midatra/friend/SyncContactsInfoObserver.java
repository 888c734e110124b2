/*
 * A lazily created shared registry of contact-sync listeners that forwards each sync-finished
 * notice to every registered listener.
 */
package com.midatra.friend;

import java.util.ArrayList;

public class SyncContactsInfoObserver {
	private static SyncContactsInfoObserver mInstance = null;
	private ArrayList<SyncContactsCallbackInfoListener> mListeners = new ArrayList<SyncContactsCallbackInfoListener>();

	public static SyncContactsInfoObserver getInstance() {
		if (mInstance == null) {
			mInstance = new SyncContactsInfoObserver();
		}
		return mInstance;
	}

	public void addObserver(
			SyncContactsCallbackInfoListener aSyncContactsCallbackInfoListener) {
		if (aSyncContactsCallbackInfoListener != null) {
			// Null and duplicate registrations are ignored, so a listener added twice is still
			// called only once.
			if (!mListeners.contains(aSyncContactsCallbackInfoListener)) {
				mListeners.add(aSyncContactsCallbackInfoListener);
			}
		}
	}

	public void removeObserver(
			SyncContactsCallbackInfoListener aSyncContactsCallbackInfoListener) {
		if (aSyncContactsCallbackInfoListener != null) {
			if (mListeners.contains(aSyncContactsCallbackInfoListener)) {
				mListeners.remove(aSyncContactsCallbackInfoListener);
			}
		}
	}

	public void OnSyncContactFinish(boolean aNeedUpdateAll) {
        // Listeners are called in the order they were added, on the thread that reports the
        // finish.
        for (SyncContactsCallbackInfoListener listener:mListeners) {
        	listener.OnSyncContactFinish(aNeedUpdateAll);
        }
	}

}
