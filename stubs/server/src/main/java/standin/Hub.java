/*
 * 应用服务器的替身(stand-in for the app's server): 推送出口.
 * HTTP 一侧在发生用户要靠推送得知的事情时调用它; 同一进程里的 socket 服务器(推送 api、聊天 im、
 * 文件 file)实现它, 并报告自己的端口供 ApiConfigure::setting 返回.
 */
package standin;

import java.util.Collection;

import org.json.JSONArray;

public interface Hub {
	/**
	 * 推送给这些用户: aType 是 MessagePushUtils.parsePushMsg 处理的类型号(10001、20001、30002、40001、50001 …),
	 * aData 是它读取的数据数组(datalist 里一项的 "data").
	 */
	void push(Collection<String> aUserIds, int aType, JSONArray aData);

	/** 账号在别处登录: 持有旧令牌 aOldToken 的连接应收到 10004(踢下线) */
	void kick(String aUserId, String aOldToken);

	/** setting 返回的端口: 推送(api)、聊天(im)、文件上传(file); 0 表示还没有 */
	int getPushPort();

	int getImPort();

	int getFilePort();

	/** 没有 socket 服务器时: 只在控制台记下推送 */
	Hub NONE = new Hub() {
		@Override
		public void push(Collection<String> aUserIds, int aType, JSONArray aData) {
			System.out.println("[push " + aType + "] -> " + aUserIds + " " + aData);
		}

		@Override
		public void kick(String aUserId, String aOldToken) {
			System.out.println("[kick] " + aUserId);
		}

		@Override
		public int getPushPort() {
			return 0;
		}

		@Override
		public int getImPort() {
			return 0;
		}

		@Override
		public int getFilePort() {
			return 0;
		}
	};
}
