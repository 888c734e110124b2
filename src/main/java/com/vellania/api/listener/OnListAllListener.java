package com.vellania.api.listener;

import com.vellania.model.StoreBase;

/** ApiStore.listAll 的回调 */
public interface OnListAllListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreBase[] aStoreBases);

	void onFailure(String aResponseCode);
}
