package com.vellania.api.listener;

/** ApiIm.setDialogSubject 的回调 */
public interface OnDialogSubjectListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(String aSubject);

	void onFailure(String aResponseCode);
}
