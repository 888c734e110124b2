/*
 * Callback through which list rows and the map hand over a store the user wants to save as a
 * favourite.
 */
package com.vellania.findstore;

import com.vellania.model.StoreBase;

public interface GotoSaveStoreListener {
	public void onGotoSaveStoreState(StoreBase aStore);
}
