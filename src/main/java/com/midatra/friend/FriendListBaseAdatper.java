/*
 * Adapter base whose subclasses must handle a friend being added or removed.
 */
package com.midatra.friend;

import android.widget.BaseAdapter;

public abstract class FriendListBaseAdatper extends BaseAdapter {

	public abstract void onFriendAdd(String aUserID);

	public abstract void onFriendRemove(String aUserID);

}
