package com.vellania.service;

import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;

public interface PushCallbackInfoListener
{
	/**
	 * Push 协议->通知客户端,同步通讯录匹配结果
	 * 
	 * @param aUserBaseList
	 */
	void OnSyncContactMatch(FriendBase[] aUserBaseList, StoreBase[] aStoreBaseList);

	/**
	 * Push 协议->通知客户端，登出，kick time为非-1说明是互踢
	 * @param aKickTime
	 */
	void OnLogout(long aKickTime);
}
