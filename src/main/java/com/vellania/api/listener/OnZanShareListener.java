package com.vellania.api.listener;

import com.vellania.model.ShareZan;

/** ApiShare.zan 的回调 */
public interface OnZanShareListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareZan aShareZan);

	void onFailure(String aResponseCode);
}
