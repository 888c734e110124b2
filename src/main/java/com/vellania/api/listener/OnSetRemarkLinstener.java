package com.vellania.api.listener;

/** ApiConfigure.setRemark 的回调 */
public interface OnSetRemarkLinstener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(String aRemarkPinyin);

	void onFailure(String aResponseCode);
}
