package com.vellania.api.listener;

/** ApiStore.friendStoreNearCount 的回调 */
public interface OnFriendStoreNearCountListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aTotalCount, int aNewCount);

	void onFailure(String aResponseCode);
}
