package com.vellania.api.listener;

import com.vellania.model.ConsumeBase;

/** ApiStore.getFriendConsumeList 的回调 */
public interface OnGetFriendConsumeListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aTotal, ConsumeBase[] aConsumeBases);

	void onFailure(String aResponseCode);
}
