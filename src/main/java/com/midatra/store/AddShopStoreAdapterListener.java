/*
 * Callback through which the store list adapter hands back the store the user chose.
 */
package com.midatra.store;

import com.vellania.model.StoreBase;

public interface AddShopStoreAdapterListener {
	void onUseThis(StoreBase aStoreBase);
}
