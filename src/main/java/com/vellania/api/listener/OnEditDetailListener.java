package com.vellania.api.listener;

import com.vellania.model.StoreDetail;

/** ApiStore.editDetail 的回调 */
public interface OnEditDetailListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreDetail aStoreDetail);

	void onFailure(String aResponseCode);
}
