package com.vellania.api.listener;

/** ApiConfigure.checkVersion 的回调 */
public interface OnCheckVersionListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(int aIsUpdate, int aVersionCode, String aVersionName, String aDesc, String aDownloadUrl, String aPackageName);

	void onFailure(String aResponseCode);
}
