package com.vellania.model;

import java.io.Serializable;

/** 附近的店铺 */
public class StoreNear implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mDistance;
	private StoreBase mStore;
	private int mUsertotal;

	public String getDistance() {
		return mDistance;
	}

	public void setDistance(String aDistance) {
		mDistance = aDistance;
	}

	public StoreBase getStore() {
		return mStore;
	}

	public void setStore(StoreBase aStore) {
		mStore = aStore;
	}

	public void setUsertotal(int aUsertotal) {
		mUsertotal = aUsertotal;
	}
}
