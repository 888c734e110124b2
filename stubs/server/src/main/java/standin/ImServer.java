/*
 * 应用服务器的替身(stand-in for the app's server): 聊天 socket, 按 com.vellania.pushsdk.service.MidaTraIMService
 * 与 pushsdk.control.UploadService. 登录两步 {"c":"ApiCommon::init"} 和 {"c":"ApiConfig::connect"}(fc_userid、
 * fc_usertoken), 各答 {"flag":"success", "upvar":{"c":…}}. 消息 {"c":"ApiIm::chat", touser, msg, msgid} 或
 * {"c":"ApiIm::chatdialog", dialogid, msg, msgid}: 回发送者 {"data":{"msgid"}, "servertime"}(秒), 发给对方或对话的
 * 其他成员 {"type":"queue", "hash", "list":[{"msg", "time"(秒), "mid"}]}; 收到回执 {"c":"ApiConfig::messageCallback",
 * "mid":hash} 前消息一直留着, 不在线的登录时收到.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class ImServer extends SocketServer {
	private final State mState;
	/** 用户 id → 登录了的连接 */
	private final Map<String, List<Conn>> mOnline = new HashMap<String, List<Conn>>();
	/** 用户 id → 没回执的消息(mid → 队列项) */
	private final Map<String, Map<String, JSONObject>> mPending = new HashMap<String, Map<String, JSONObject>>();
	/** 发出的队列 hash → 其中的 mid */
	private final Map<String, List<String>> mSent = new HashMap<String, List<String>>();
	private long mMid = System.currentTimeMillis();

	ImServer(State aState, int aPort) throws IOException {
		super("im", aPort);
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
				if (tAction.equals("ApiCommon::init") || tAction.equals("ApiConfig::connect")) {
					String tUserId = tJson.optString("fc_userid");
					boolean tOk = mState.isSession(tUserId, tJson.optString("fc_usertoken"));
					tConn.send(Packet.pack(Packet.TYPE_RESPONSE,
							Json.o("flag", tOk ? "success" : "fail", "upvar", Json.o("c", tAction))));
					if (tOk && tAction.equals("ApiConfig::connect")) {
						login(tConn, tUserId);
					}
				} else if (tConn.mUser == null) {
					continue;
				} else if (tAction.equals("ApiIm::chat") || tAction.equals("ApiIm::chatdialog")) {
					Collection<String> tTo = tAction.equals("ApiIm::chat") ? Arrays.asList(tJson.optString("touser"))
							: mState.getDialogMembers(tJson.optInt("dialogid"));
					String tTime = String.valueOf(State.now());
					tConn.send(Packet.pack(Packet.TYPE_RESPONSE,
							Json.o("data", Json.o("msgid", tJson.optString("msgid")), "servertime", tTime)));
					deliver(tConn.mUser, tTo, tJson.optString("msg"), tTime);
				} else if (tAction.equals("ApiConfig::messageCallback")) {
					receipt(tJson.optString("mid"));
					tConn.send(Packet.pack(Packet.TYPE_RESPONSE, Json.o("data", Json.o("mid", tJson.optString("mid")))));
				}
			}
		} finally {
			synchronized (this) {
				if (tConn.mUser != null) {
					PushServer.list(mOnline, tConn.mUser).remove(tConn);
				}
			}
		}
	}

	/** 登录: 记下连接, 发出它没回执的消息 */
	private synchronized void login(Conn aConn, String aUserId) {
		if (aConn.mUser != null) {
			PushServer.list(mOnline, aConn.mUser).remove(aConn);
		}
		aConn.mUser = aUserId;
		PushServer.list(mOnline, aUserId).add(aConn);
		send(aConn, PushServer.map(mPending, aUserId).values());
	}

	/** 给发送者以外的每个接收者留一份, 在线的立即发出 */
	private synchronized void deliver(String aFrom, Collection<String> aTo, String aMsg, String aTime) {
		for (String tUserId : aTo) {
			if (tUserId.equals(aFrom) || tUserId.length() == 0) {
				continue;
			}
			String tMid = String.valueOf(++mMid);
			JSONObject tItem = Json.o("msg", aMsg, "time", aTime, "mid", tMid);
			PushServer.map(mPending, tUserId).put(tMid, tItem);
			for (Conn tConn : PushServer.list(mOnline, tUserId)) {
				send(tConn, Arrays.asList(tItem));
			}
		}
	}

	private void send(Conn aConn, Collection<JSONObject> aItems) {
		if (aItems.isEmpty()) {
			return;
		}
		String tHash = UUID.randomUUID().toString().replace("-", "");
		List<String> tMids = new ArrayList<String>();
		for (JSONObject tItem : aItems) {
			tMids.add(tItem.optString("mid"));
		}
		mSent.put(tHash, tMids);
		aConn.send(Packet.pack(Packet.TYPE_PUSH, Json.o("type", "queue", "hash", tHash, "list", new JSONArray(aItems))));
	}

	private synchronized void receipt(String aHash) {
		List<String> tMids = mSent.remove(aHash);
		for (Map<String, JSONObject> tPending : mPending.values()) {
			if (tMids != null) {
				tPending.keySet().removeAll(tMids);
			}
		}
	}
}
