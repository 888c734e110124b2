package com.vellania.api.listener;

import com.vellania.model.ShareDetail;

/** ApiShare.Detail 的回调 */
public interface OnSingleShareDetailListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareDetail aShareDetail);

	void onFailure(String aResponseCode);
}
