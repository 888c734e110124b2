/*
 * 应用服务器的替身(stand-in for the app's server): 推送 socket, 按 com.vellania.service.MessagePushLogic.
 * 客户端登录 {"c":"ApiPush::connect", user_id, g_access_token …}, 应答 result.resultcode 10000(未登录为 90001);
 * 心跳一个字节, 回心跳. 推送(类型 2): {"hash", "time"(毫秒), "datalist":[{"type", "data":[…]}]}, 客户端处理后
 * 回执 {"c":"ApiPush::receipt", "msg_id":hash}; 没回执的推送在下次登录时重发. 踢下线: {"type":"10004", "time"}.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class PushServer extends SocketServer {
	private final State mState;
	/** 用户 id → 登录了的连接 */
	private final Map<String, List<Conn>> mOnline = new HashMap<String, List<Conn>>();
	/** 用户 id → 还没回执的推送包(hash → 包) */
	private final Map<String, Map<String, byte[]>> mPending = new HashMap<String, Map<String, byte[]>>();

	PushServer(State aState, int aPort) throws IOException {
		super("push", aPort);
		mState = aState;
	}

	@Override
	void serve(Socket aSocket) throws Exception {
		Conn tConn = new Conn(aSocket);
		InputStream tIn = aSocket.getInputStream();
		try {
			while (true) {
				byte[] tData = Packet.read(tIn);
				if (tData == null) {
					tConn.send(Packet.HEARTBEAT);
					continue;
				}
				JSONObject tJson = new JSONObject(new String(tData, Packet.UTF8));
				String tAction = tJson.optString("c");
				if (tAction.equals("ApiPush::connect")) {
					login(tConn, tJson.optString("user_id"), tJson.optString("g_access_token"));
				} else if (tAction.equals("ApiPush::receipt")) {
					receipt(tConn, tJson.optString("msg_id"));
				}
			}
		} finally {
			logout(tConn);
		}
	}

	private void login(Conn aConn, String aUserId, String aToken) {
		if (!mState.isSession(aUserId, aToken)) {
			aConn.send(Packet.pack(Packet.TYPE_RESPONSE, result(Api.NO_SESSION)));
			return;
		}
		synchronized (this) {
			logout(aConn);
			aConn.mUser = aUserId;
			aConn.mToken = aToken;
			list(mOnline, aUserId).add(aConn);
			aConn.send(Packet.pack(Packet.TYPE_RESPONSE, result(Api.OK)));
			for (byte[] tPacket : map(mPending, aUserId).values()) {
				aConn.send(tPacket);
			}
		}
	}

	private synchronized void logout(Conn aConn) {
		if (aConn.mUser != null) {
			list(mOnline, aConn.mUser).remove(aConn);
		}
	}

	private synchronized void receipt(Conn aConn, String aHash) {
		if (aConn.mUser != null) {
			map(mPending, aConn.mUser).remove(aHash);
		}
	}

	/** Hub.push: 每个用户一个包, 在线的立即发出 */
	synchronized void push(Collection<String> aUserIds, int aType, JSONArray aData) {
		for (String tUserId : aUserIds) {
			String tHash = UUID.randomUUID().toString().replace("-", "");
			JSONObject tItem = Json.o("type", String.valueOf(aType), "data", aData);
			byte[] tPacket = Packet.pack(Packet.TYPE_PUSH, Json.o("hash", tHash,
					"time", String.valueOf(System.currentTimeMillis()), "datalist", Json.a(tItem)));
			map(mPending, tUserId).put(tHash, tPacket);
			for (Conn tConn : list(mOnline, tUserId)) {
				tConn.send(tPacket);
			}
			System.out.println("[push " + aType + "] -> " + tUserId);
		}
	}

	/** Hub.kick: 用旧令牌登录的连接收到 10004, 不再收推送(客户端自己断开) */
	synchronized void kick(String aUserId, String aOldToken) {
		for (Conn tConn : new ArrayList<Conn>(list(mOnline, aUserId))) {
			if (tConn.mToken.equals(aOldToken)) {
				tConn.send(Packet.pack(Packet.TYPE_PUSH,
						Json.o("type", "10004", "time", String.valueOf(System.currentTimeMillis()))));
				logout(tConn);
				tConn.mUser = null;
			}
		}
	}

	static JSONObject result(String aCode) {
		return Json.o("result", Json.o("resultcode", aCode, "resultmsg", ""), "server_time", State.now());
	}

	static <T> List<T> list(Map<String, List<T>> aMap, String aKey) {
		List<T> tRet = aMap.get(aKey);
		if (tRet == null) {
			aMap.put(aKey, tRet = new ArrayList<T>());
		}
		return tRet;
	}

	static <T> Map<String, T> map(Map<String, Map<String, T>> aMap, String aKey) {
		Map<String, T> tRet = aMap.get(aKey);
		if (tRet == null) {
			aMap.put(aKey, tRet = new LinkedHashMap<String, T>());
		}
		return tRet;
	}
}
