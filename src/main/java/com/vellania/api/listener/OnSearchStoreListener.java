package com.vellania.api.listener;

import com.vellania.model.StoreBase;

/** ApiStore.search 的回调 */
public interface OnSearchStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreBase[] aStoreBases);

	void onFailure(String aResponseCode);
}
