package com.vellania.api.listener;

/** ApiStore.getGroupStoreId 的回调 */
public interface OnGetGroupStoreIdListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int[] aStoreIDs);

	void onFailure(String aResponseCode);
}
