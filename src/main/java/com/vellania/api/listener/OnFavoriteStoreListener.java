package com.vellania.api.listener;

import com.vellania.model.StoreBase;

/** ApiStore.favorite_edit, ApiStore.favorite 的回调 */
public interface OnFavoriteStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreBase aStoreBase);

	void onFailure(String aResponseCode);
}
