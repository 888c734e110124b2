/*
 * Callback through which ContactsAdapter reports the store whose share view was tapped.
 */
package com.vellania.adapter;

import com.vellania.model.StoreBase;

public interface ContactsAdapterListener {
	public void onItemShareClick(StoreBase item);
}
