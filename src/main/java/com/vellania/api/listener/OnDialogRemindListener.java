package com.vellania.api.listener;

/** ApiIm.setDialogRemind 的回调 */
public interface OnDialogRemindListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(boolean aRemind);

	void onFailure(String aResponseCode);
}
