package com.vellania.api.listener;

import com.vellania.model.GpsLocation;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StoreTags;

/** ApiStore.getNames, ApiStore.getLogos, ApiStore.getLocations 的回调 */
public interface OnShowStoreListener {
	default void onStart() {
	}

	default void onFinish() {
	}

	default void onProgress(int aBytesWritten, int aTotalSize) {
	}

	void onSuccess(StoreBase aStoreBase, StoreDetail aStoreDetail, StoreNames[] aStoreNames, StoreLogos[] aStoreLogos, GpsLocation[] aLocations, StoreTags[] aStoreTags);

	void onFailure(String aResponseCode);
}
