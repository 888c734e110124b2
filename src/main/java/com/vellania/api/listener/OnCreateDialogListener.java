package com.vellania.api.listener;

import com.vellania.model.DialogDetailBase;

/** ApiIm.createDialog 的回调 */
public interface OnCreateDialogListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(DialogDetailBase aDialogDetailBase);

	void onFailure(String aResponseCode);
}
