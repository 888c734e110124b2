package com.vellania.api.listener;

import com.vellania.model.StoreTags;

/** ApiStore.editTag 的回调 */
public interface OnEditTagListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreTags aStoreTags);

	void onFailure(String aResponseCode);
}
