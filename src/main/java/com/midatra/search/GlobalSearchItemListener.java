/*
 * Callbacks a search result list fires when a store or a more-results entry is tapped.
 */
package com.midatra.search;

import com.vellania.model.StoreBase;

public interface GlobalSearchItemListener {
	public void onStoreClick(int aStoreID);

	public void onStoreSearchClick(StoreBase aStoreBase);

	public void onMoreFriendStoreClick();

	public void onMoreNearbyStoreClick();
}
