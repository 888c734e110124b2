package com.vellania.api.listener;

import com.vellania.model.City;

/** ApiConfigure.getcity 的回调 */
public interface OnGetCityListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(City aCity);

	void onFailure(String aResponseCode);
}
