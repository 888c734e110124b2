package com.vellania.api.listener;

import com.vellania.model.StoreBase;

/** ApiStore.checkIfStore 的回调 */
public interface OnCheckIfStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(boolean aIsExists, StoreBase aStoreBase);

	void onFailure(String aResponseCode);
}
