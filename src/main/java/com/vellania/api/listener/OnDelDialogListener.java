package com.vellania.api.listener;

/** ApiIm.delDialog 的回调 */
public interface OnDelDialogListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
