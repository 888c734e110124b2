package com.vellania.api.listener;

import com.vellania.model.StorePhones;

/** ApiStore.editPhone 的回调 */
public interface OnEditPhoneListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StorePhones aStorePhones);

	void onFailure(String aResponseCode);
}
