package com.vellania.api.listener;

import com.vellania.model.DialogBase;
import com.vellania.model.UserBase;

/** ApiIm.add 的回调 */
public interface OnDialogAddListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(DialogBase aDialogBase, UserBase[] aUsers);

	void onFailure(String aResponseCode);
}
