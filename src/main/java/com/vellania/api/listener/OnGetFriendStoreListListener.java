package com.vellania.api.listener;

import com.vellania.model.FriendStoreBase;

/** ApiStore.getFriendStoreList 的回调 */
public interface OnGetFriendStoreListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendStoreBase[] aAddList, FriendStoreBase[] aUpdateList, int[] aDelList, int aCountID);

	void onFailure(String aResponseCode);
}
