package com.vellania.api.listener;

import com.vellania.model.ShareZan;

/** ApiShare.listZan 的回调 */
public interface OnZanUserListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareZan[] aShareZans);

	void onFailure(String aResponseCode);
}
