package com.vellania.api.listener;

import com.vellania.model.StoreZan;

/** ApiStore.zanStore 的回调 */
public interface OnZanStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreZan aStoreZan);

	void onFailure(String aResponseCode);
}
