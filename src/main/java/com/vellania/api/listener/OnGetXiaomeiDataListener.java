package com.vellania.api.listener;

import com.vellania.model.UserBase;

/** ApiUser.getXiaoMeiData 的回调 */
public interface OnGetXiaomeiDataListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(UserBase aUserBase);

	void onFailure(String aResponseCode);
}
