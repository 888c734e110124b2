package com.vellania.api.listener;

import com.vellania.model.StoreNear;

/** ApiStore.listNear 的回调 */
public interface OnListNearListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreNear[] aStoreNears);

	void onFailure(String aResponseCode);
}
