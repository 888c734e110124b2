/*
 * 应用服务器的替身(stand-in for the app's server): 文件上传 socket, 按 com.vellania.network.socket.UploadFileSocket
 * (image、imfile、audio、video)与 UploadContactsSocket(contact, ApiContacts 用). 每个包的数据是一串字段.
 * xxx::requestup: action userkey appkey 类型 大小 hash 文件名 网络 … → action "1" 描述 文件号 状态"1" 偏移"0" 块大小;
 * xxx::up: action userkey appkey 文件号 大小 [audio: 时长] 块大小 偏移 块 EOF … → action "1" 描述 文件号 新偏移 块大小
 * 是否完成 id. 完成时文件存进 State, id 是图片 id(pic_id)或文件 id; 通讯录交给 Api.contactsUploaded
 * (它推送 10012 匹配结果与 10013 完成).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

final class FileServer extends SocketServer {
	/** 每块的大小 */
	private static final int BLOCK = 64 * 1024;
	private final State mState;
	private final Api mApi;

	FileServer(State aState, Api aApi, int aPort) throws IOException {
		super("file", aPort);
		mState = aState;
		mApi = aApi;
	}

	@Override
	void serve(Socket aSocket) throws Exception {
		InputStream tIn = aSocket.getInputStream();
		OutputStream tOut = aSocket.getOutputStream();
		String tFileId = null, tUser = null;
		int tSize = 0;
		ByteArrayOutputStream tData = null;
		while (true) {
			byte[] tPacket = Packet.read(tIn);
			if (tPacket == null) {
				continue;
			}
			List<byte[]> tFields = Packet.fields(tPacket);
			String tAction = text(tFields, 0);
			String[] tReply;
			byte[] tContacts = null;
			if (tAction.endsWith("::requestup")) {
				tUser = text(tFields, 1);
				tSize = Integer.parseInt(text(tFields, 4));
				tFileId = UUID.randomUUID().toString().replace("-", "");
				tData = new ByteArrayOutputStream();
				tReply = new String[] { tAction, "1", "", tFileId, "1", "0", String.valueOf(BLOCK) };
			} else if (tData == null || !text(tFields, 3).equals(tFileId)) {
				tReply = new String[] { tAction, "6" };
			} else {
				int tAt = tAction.equals("audio::up") ? 7 : 6;
				if (Integer.parseInt(text(tFields, tAt)) == tData.size()) {
					tData.write(tFields.get(tAt + 1));
				}
				boolean tDone = text(tFields, tAt + 2).equals("1") || tData.size() >= tSize;
				String tId = "";
				if (tDone && tAction.equals("contact::up")) {
					tContacts = tData.toByteArray();
				} else if (tDone) {
					tId = String.valueOf(mState.storeFile(tData.toByteArray(), tAction.substring(0, tAction.indexOf(':'))));
				}
				tReply = new String[] { tAction, "1", "", tFileId, String.valueOf(tData.size()), String.valueOf(BLOCK),
						tDone ? "1" : "0", tId };
			}
			tOut.write(Packet.pack(Packet.TYPE_RESPONSE, Packet.fields(tReply)));
			tOut.flush();
			if (tContacts != null) {
				mApi.contactsUploaded(tUser, tContacts);
			}
		}
	}

	private static String text(List<byte[]> aFields, int aIndex) {
		return aIndex < aFields.size() ? new String(aFields.get(aIndex), Packet.UTF8) : "";
	}
}
