package com.vellania.api.listener;

import com.vellania.model.GpsLocation;

/** ApiStore.editStoreLocation 的回调 */
public interface OnEditStoreLocationListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(GpsLocation aLocation);

	void onFailure(String aResponseCode);
}
