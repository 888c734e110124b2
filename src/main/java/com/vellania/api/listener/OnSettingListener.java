package com.vellania.api.listener;

import com.vellania.model.ServerConfig;

/** ApiConfigure.parseSetting, ApiConfigure.setting 的回调 */
public interface OnSettingListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(ServerConfig[] aApiSocketConfig, ServerConfig[] aFileSocketConfig, ServerConfig[] aIMSocketConfig);

	void onFailure(String aResponseCode);
}
