package com.vellania.api.listener;

import com.vellania.model.ConsumeInfo;
import com.vellania.model.ShareBase;

/** ApiStore.addConsume 的回调 */
public interface OnAddConsumeListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ShareBase aShareBase, ConsumeInfo aConsumeInfo);

	void onFailure(String aResponseCode);
}
