package com.vellania.api.listener;

import com.vellania.model.StorePhones;

/** ApiStore.addPhone 的回调 */
public interface OnAddPhoneListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StorePhones aStorePhones);

	void onFailure(String aResponseCode);
}
