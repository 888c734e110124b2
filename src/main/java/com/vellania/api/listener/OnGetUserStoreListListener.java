package com.vellania.api.listener;

import com.vellania.model.FriendStoreBase;

/** ApiStore.getUserStoreList 的回调 */
public interface OnGetUserStoreListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendStoreBase[] aFriendStoreBases);

	void onFailure(String aResponseCode);
}
