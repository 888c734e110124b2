/*
 * Callbacks for a logout carrying a total and for a finished contact sync.
 */
package com.midatra.friend;

public interface SyncContactsCallbackInfoListener {
	void OnLogout(long aTotal);
	void OnSyncContactFinish(boolean aNeedUpdateAll);
}
