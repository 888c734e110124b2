package com.vellania.api.listener;

import com.vellania.model.DialogBase;

/** ApiIm.kick 的回调 */
public interface OnDialogKickListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(DialogBase aDialogBase);

	void onFailure(String aResponseCode);
}
