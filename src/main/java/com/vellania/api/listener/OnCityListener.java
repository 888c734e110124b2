package com.vellania.api.listener;

import com.vellania.model.City;

/** ApiConfigure.city 的回调 */
public interface OnCityListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(City[] aCitys);

	void onFailure(String aResponseCode);
}
