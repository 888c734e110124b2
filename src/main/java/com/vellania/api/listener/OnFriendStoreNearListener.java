package com.vellania.api.listener;

import com.vellania.model.FriendStoreNear;

/** ApiStore.friendStoreNear, ApiStore.getAllStoreListWithSearch, ApiStore.getFriendStoreOnSearch 的回调 */
public interface OnFriendStoreNearListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(FriendStoreNear[] aFriendStoreNears);

	void onFailure(String aResponseCode);
}
