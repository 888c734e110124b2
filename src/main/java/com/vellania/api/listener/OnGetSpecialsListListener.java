package com.vellania.api.listener;

import com.vellania.model.SpecialsBase;

/** ApiShare.getSpecialsList 的回调 */
public interface OnGetSpecialsListListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(SpecialsBase[] aSpecialsBases);

	void onFailure(String aResponseCode);
}
