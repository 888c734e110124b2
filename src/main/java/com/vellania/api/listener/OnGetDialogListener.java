package com.vellania.api.listener;

import com.vellania.model.DialogDetailBase;

/** ApiIm.getDialogInfo 的回调 */
public interface OnGetDialogListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(DialogDetailBase aDialogDetailBase);

	void onFailure(String aResponseCode);
}
