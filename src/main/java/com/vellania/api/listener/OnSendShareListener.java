package com.vellania.api.listener;

import com.vellania.model.ShareBase;

/** ApiShare.send 的回调 */
public interface OnSendShareListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareBase aShareBase);

	void onFailure(String aResponseCode);
}
