package com.vellania.api.listener;

import com.vellania.model.StoreNear;

/** ApiStore.getStoreListByName 的回调 */
public interface OnGetStoreListByNameListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreNear[] aStoreNears);

	void onFailure(String aResponseCode);
}
