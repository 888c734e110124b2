package com.vellania.api.listener;

/** ApiStore.thank 的回调 */
public interface OnThanksStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
