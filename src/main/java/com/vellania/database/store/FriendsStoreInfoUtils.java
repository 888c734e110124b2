/*
 * Groups the sort orders for store lists with two named key strings.
 */
package com.vellania.database.store;

public class FriendsStoreInfoUtils
{
	/**
	 * Only TIME and STAR change the ordering in getStoreBase. A_Z uses the default
	 * add-time-then-pinyin sort.
	 */
	public enum FriendsStoreInfoOrderBy
	{
		A_Z,TIME,STAR
	}

	//最新同步完毕的通讯录
	public static final String STORE_NEW_CONTACTS = "new_sync_contact";
	
	//所有朋友的地点
	public static final String STORE_ALL_FRIEND = "all_friends";
}
