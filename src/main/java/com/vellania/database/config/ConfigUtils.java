/*
 * Lists the integer config_type keys under which ConfigInfoStorage keeps client-side values, each
 * key naming a single row in the config table. Code passes them as the aConfigType argument of
 * setConfigInfo and getConfigInfo, or joins several with commas for getConfigInfos. The numbers
 * have gaps but none repeats within this class. Several of the same numbers also appear in
 * ServerConfigUtils, but those keys are used with ServerConfigInfoStorage instead.
 */
package com.vellania.database.config;

/**
 * The storage keeps every value as text, so flags, counts, times and ids all come back as strings
 * for the caller to parse, and a type that was never written reads back as null.
 */
public class ConfigUtils {
	//1好友邀请列表初始化完成
	public static final int CONFIG_TYPE_FRIENDS_INIT_FINISH = 1;
	//2通讯录初始化完成
	public static final int CONFIG_TYPE_CONTACTS_INIT_FINISH = 2;
	//6保存好友邀请通知个数(的最后一个)
	public static final int CONFIG_TYPE_MAYKNOW_FRIEND_COUNT=6;
	//7保存"@我"的通知个数(的最后一个)
	public static final int CONFIG_TYPE_SHARE_CIRCLE_ATME_COUNT=7;
	//8分享成功的消息id
	public static final int CONFIG_TYPE_SHARE_CIRCLE_NEW=8;
	//9分享失败的消息id
	public static final int CONFIG_TYPE_SHARE_CIRCLE_SEND_FAIL=9;
	//10保存好友邀请列表推送信息
	public static final int CONFIG_TYPE_FRIEND_REQUEST_COUNT=10;
	//11保存新加入会员通知(的最后一个)
	public static final int CONFIG_TYPE_STORE_NOTICE_COUNT=11;
	//12保存常去店家新加入会员(的最后一个)
	public static final int CONFIG_TYPE_FRIEND_STORE_COUNT=12;
	//14分享通知评论个数
	public static final int CONFIG_TYPE_SHARE_CIRCLE_COMMENT_COUNT = 14;
	//15分享通知赞个数
	public static final int CONFIG_TYPE_SHARE_CIRCLE_ZAN_COUNT = 15;
	//16分享通知@个数
	public static final int CONFIG_TYPE_SHARE_CIRCLE_ATCONTENT_COUNT = 16;
	//17用户的通讯录是否同步
	public static final int CONFIG_TYPE_SYNC_CONTACT = 17;
	//18格子购 上次刷新时间
	public static final int CONFIG_TYPE_GET_TUAN_TIME = 18;
	//19格子购 首页默认显示的位置
	public static final int CONFIG_TYPE_HOMEPAGE_DEFAULT_INDEX = 19;
	
	//22漂移瓶新手引导
	public static final int CONFIG_TYPE_GUIDER1_SHOW = 22;
	
	//23漂移瓶新手引导
	public static final int CONFIG_TYPE_GUIDER2_SHOW = 23;
	
	//24聊天日期+时间间隔
	public static final int CONFIG_TYPE_CHAT_DATE_FLITER = 24;
	
	//25常用标签
	public static final int CONFIG_TYPE_SHARE_TAGS = 25;
	
	//26我上次被拉黑的时间
	public static final int CONFIG_TYPE_BEKICK_TIME = 26;
	
	//27加载聊天列表完成
	public static final int CONFIG_TYPE_ISLOAD_CHAT_LIST = 27;
	
	//28我的好友总数(客户端保存)
	public static final int CONFIG_TYPE_FRIENDS_COUNT = 28;
	
	//29我的店的总数(客户端保存)
	public static final int CONFIG_TYPE_FRIENDS_STORE_COUNT = 29;
	
	//30我的新关注数(客户端保存)
	public static final int CONFIG_TYPE_FRIENDS_NEW_STORE_COUNT = 30;
	
	//31保存账号
	public static final int CONFIG_TYPE_ACCOUNT_PHONENUMBER = 31;
	//32保存国籍
	public static final int CONFIG_TYPE_ACCOUNT_COUNTRYCODE = 32;
	//33保存全部好友中最大的countId
	public static final int CONFIG_TYPE_ALLFRIEND_COUNTID = 33;
	
	//34排序的类别
	public static final int CONFIG_TYPE_ORDER_BY_TYPE = 34;
	
	
}
