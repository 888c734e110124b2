/*
 * Holds the int codes for the search modes that SearchableActivity reads from its type extra.
 */
package com.vellania.search;

public class SearchableUtils {

	//搜索的类型：商户+好友
	public static final int SEARCHSTOREANDFRIEND = 100;
	//搜索的类型：好友
	public static final int SEARCHFRIEND = 101;
	//搜索：通讯录朋友
	public static final int SEARCH_CONTACT_FRIEND = 102;
}
