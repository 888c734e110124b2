package com.vellania.api.listener;

/** ApiConfigure.startimg 的回调 */
public interface OnStartimgListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(String[] aPics);

	void onFailure(String aResponseCode);
}
