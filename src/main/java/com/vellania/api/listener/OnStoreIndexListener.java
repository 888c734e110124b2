package com.vellania.api.listener;

import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;

/** ApiStore.storeIndex 的回调 */
public interface OnStoreIndexListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreBase aStoreBase, int aStar, String aStarContent, UserBase aCreator);

	void onFailure(String aResponseCode);
}
