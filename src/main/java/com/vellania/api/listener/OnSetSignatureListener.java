package com.vellania.api.listener;

/** ApiUser.setSignature 的回调 */
public interface OnSetSignatureListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(String aSignature);

	void onFailure(String aResponseCode);
}
