package com.vellania.api.listener;

import com.vellania.model.StoreHomePageDetailInfo;

/** ApiStore.storeNewIndex 的回调 */
public interface OnStoreNewIndexListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreHomePageDetailInfo aStoreHomePageDetailInfo);

	void onFailure(String aResponseCode);
}
