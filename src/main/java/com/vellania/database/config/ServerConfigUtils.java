/*
 * Lists the integer keys under which ServerConfigInfoStorage keeps values from the server, each
 * key naming one row of its table.
 */
package com.vellania.database.config;

/**
 * The keys run from 1 to 11 without gaps; a key that was never stored reads back null, and after
 * clearConfig every key does.
 */
public class ServerConfigUtils {
	
	//1城市信息初始化完成
	public static final int CONFIG_TYPE_CITY_INIT_FINISH = 1;
	//2系统配置初始化完成
	public static final int CONFIG_TYPE_SYSTEM_CONFIG_INIT_FINISH = 2;
	//3IM服务器地址列表
	public static final int CONFIG_TYPE_IM_SERVER_CONFIG = 3;
	//4服务器地址列表
	public static final int CONFIG_TYPE_API_SERVER_CONFIG = 4;
	//5文件服务器地址列表
	public static final int CONFIG_TYPE_FILE_SERVER_CONFIG = 5;
	//6APP版本升级信息
	public static final int CONFIG_TYPE_VERSION_UPDATE = 6;
	//7上次提醒更新的时间
	public static final int CONFIG_TYPE_VERSION_UPDATE_REMIND_TIME = 7;
	//8执行停止服务,并且提示更新
	public static final int CONFIG_TYPE_STOP_SERVICE = 8;
	//9执行停止服务,推荐下载的url
	public static final int CONFIG_TYPE_STOP_SERVICE_DOWNLOADURL = 9;
	//10执行停止服务,自己的package名字
	public static final int CONFIG_TYPE_STOP_SERVICE_PACKAGENAME = 10;
	//11查询当前该显示的活动类型还有url
	public static final int CONFIG_TYPE_STARE_APP_ACTION = 11;

}
