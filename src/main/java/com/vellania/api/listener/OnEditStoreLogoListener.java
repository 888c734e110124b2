package com.vellania.api.listener;

import com.vellania.model.Pic;

/** ApiStore.editStoreLogo 的回调 */
public interface OnEditStoreLogoListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(Pic aNewLogo, String aAuthorID);

	void onFailure(String aResponseCode);
}
