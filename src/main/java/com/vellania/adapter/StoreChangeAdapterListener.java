/*
 * Callbacks from StoreChangeAdapter: actions on a notice, taps on the author or a location, and
 * onDataClear when a deletion empties the list.
 */
package com.vellania.adapter;

import com.vellania.model.GpsLocation;
import com.vellania.model.StoreNotice;

public interface StoreChangeAdapterListener {
	public void onDataClear();
	public void onAuthorClick(String aUserId);
	public void onStoreChangeAccept(StoreNotice aStoreNotice);
	public void onStoreChangeIgnore(StoreNotice aStoreNotice);
	public void onStoreClick(StoreNotice aStoreNotice);
	public void onStoreLocationClick(String aStoreName,GpsLocation aGpsLocation);
}
