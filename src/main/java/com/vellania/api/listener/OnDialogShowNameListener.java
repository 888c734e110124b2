package com.vellania.api.listener;

/** ApiIm.setShowName 的回调 */
public interface OnDialogShowNameListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(boolean aShowName);

	void onFailure(String aResponseCode);
}
