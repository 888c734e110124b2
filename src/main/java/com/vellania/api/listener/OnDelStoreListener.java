package com.vellania.api.listener;

/** ApiStore.del 的回调 */
public interface OnDelStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
