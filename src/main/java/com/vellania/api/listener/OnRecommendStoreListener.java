package com.vellania.api.listener;

/** ApiStore.recommendStore 的回调 */
public interface OnRecommendStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
