package com.vellania.api.listener;

/** ApiFriends.manageStore 的回调 */
public interface OnManageStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
