package com.vellania.api.listener;

import com.vellania.model.DialogBase;

/** ApiIm.getDialogList 的回调 */
public interface OnGetDialogListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(DialogBase[] aDialogBases);

	void onFailure(String aResponseCode);
}
