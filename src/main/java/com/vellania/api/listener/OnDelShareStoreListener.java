package com.vellania.api.listener;

import com.vellania.model.Pic;

/** ApiStore.delshareStore 的回调 */
public interface OnDelShareStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aListTotal, String aListTitle, Pic aListPic);

	void onFailure(String aResponseCode);
}
