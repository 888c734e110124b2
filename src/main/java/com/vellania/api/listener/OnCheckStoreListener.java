package com.vellania.api.listener;

import com.vellania.model.StoreBase;

/** ApiStore.checkStore 的回调 */
public interface OnCheckStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(boolean aIsExists, int aStoreID, StoreBase aStoreBase);

	void onFailure(String aResponseCode);
}
