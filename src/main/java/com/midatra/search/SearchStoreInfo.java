/*
 * Plain holder for one search section: a title, one SearchStore, a flag for whether more results
 * exist, and an int type.
 */
package com.midatra.search;

import com.vellania.model.SearchStore;

public class SearchStoreInfo {
	private String title = null;
	private SearchStore store = null;
	private boolean havemore = false;
	/**
	 * Stays -1 until setType is called.
	 */
	private int type = -1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public SearchStore getStore() {
		return store;
	}

	public void setStore(SearchStore store) {
		this.store = store;
	}

	public boolean isHavemore() {
		return havemore;
	}

	public void setHavemore(boolean havemore) {
		this.havemore = havemore;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
