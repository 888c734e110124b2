package com.vellania.api.listener;

/** ApiStore.delPhone 的回调 */
public interface OnDelPhoneListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
