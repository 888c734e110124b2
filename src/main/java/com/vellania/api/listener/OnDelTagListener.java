package com.vellania.api.listener;

/** ApiStore.delTag 的回调 */
public interface OnDelTagListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
