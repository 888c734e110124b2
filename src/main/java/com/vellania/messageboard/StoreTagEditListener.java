package com.vellania.messageboard;

import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;

public interface StoreTagEditListener {
	public void onDelTag(StoreTags aTags);

	public void onEditTag(StoreTags aTags);

	public void onEditWifiTag(StoreWifiTag aTags);
}
