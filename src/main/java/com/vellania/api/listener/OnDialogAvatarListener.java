package com.vellania.api.listener;

/** ApiIm.setDialogHead 的回调 */
public interface OnDialogAvatarListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess();

	void onFailure(String aResponseCode);
}
