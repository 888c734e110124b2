package com.vellania.api.listener;

import com.vellania.model.Pic;

/** ApiShare.delete 的回调 */
public interface OnDeleteShareListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aShareID, int aShareTotal, String aShareContent, Pic aSharePic);

	void onFailure(String aResponseCode);
}
