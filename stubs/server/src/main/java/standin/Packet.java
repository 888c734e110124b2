/*
 * 应用服务器的替身(stand-in for the app's server): socket 包的收发, 按客户端的
 * SocketUtils.packetData/unpackResponseData、SocketClient.parseReceiveData 与 pushsdk Protocol.PacketData.
 * 整数都是小端序.
 * 客户端发来: 类型(1) 分包数(4) 包头(4) 长度(4), 再是长度那么多字节: 0(1) 0(4) cgi 名长度(2) cgi 名 压缩标志(1) 数据 包尾(4);
 *   数据是原文(客户端把压缩标志写成 1 却不压缩). 心跳只有一个字节(推送发 3, 聊天发 0).
 * 服务器发出: 类型(1: 应答, 2: 推送) 包头(4) 长度(4), 再是: 不压缩 0(1) 1(1) 数据 包尾(4). 心跳是一个字节 0.
 * 文件上传的数据是一串"长度(4) 值"的字段.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Packet {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final int HEADER = 0xFFFEFDFC;
	static final int FOOTER = 0xFCFDFEFF;
	static final byte TYPE_RESPONSE = 1;
	static final byte TYPE_PUSH = 2;
	static final byte[] HEARTBEAT = { 0 };

	private Packet() {
	}

	/** 读一个客户端的包, 返回其中的数据; 心跳返回 null; 连接关闭时抛 EOFException */
	static byte[] read(InputStream aIn) throws IOException {
		int tType = aIn.read();
		if (tType < 0) {
			throw new EOFException();
		}
		if (tType != 1 && tType != 2) {
			return null;
		}
		DataInputStream tIn = new DataInputStream(aIn);
		byte[] tHead = new byte[12];
		tIn.readFully(tHead);
		ByteBuffer tHeadBuf = ByteBuffer.wrap(tHead).order(ByteOrder.LITTLE_ENDIAN);
		if (tHeadBuf.getInt(4) != HEADER) {
			throw new IOException("bad packet header");
		}
		byte[] tContent = new byte[tHeadBuf.getInt(8)];
		tIn.readFully(tContent);
		int tCgiLength = (tContent[5] & 0xff) | (tContent[6] & 0xff) << 8;
		return Arrays.copyOfRange(tContent, 7 + tCgiLength + 1, tContent.length - 4);
	}

	/** 服务器的包 */
	static byte[] pack(byte aType, byte[] aData) {
		ByteBuffer tBuf = ByteBuffer.allocate(1 + 4 + 4 + 2 + aData.length + 4).order(ByteOrder.LITTLE_ENDIAN);
		tBuf.put(aType).putInt(HEADER).putInt(aData.length + 6).put((byte) 0).put((byte) 1).put(aData).putInt(FOOTER);
		return tBuf.array();
	}

	static byte[] pack(byte aType, Object aJson) {
		return pack(aType, aJson.toString().getBytes(UTF8));
	}

	/** 数据里的各个字段 */
	static List<byte[]> fields(byte[] aData) {
		List<byte[]> tRet = new ArrayList<byte[]>();
		ByteBuffer tBuf = ByteBuffer.wrap(aData).order(ByteOrder.LITTLE_ENDIAN);
		while (tBuf.remaining() >= 4) {
			byte[] tField = new byte[tBuf.getInt()];
			tBuf.get(tField);
			tRet.add(tField);
		}
		return tRet;
	}

	/** 由字段拼成数据 */
	static byte[] fields(String... aValues) {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		for (String tValue : aValues) {
			byte[] tBytes = tValue.getBytes(UTF8);
			tOut.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(tBytes.length).array(), 0, 4);
			tOut.write(tBytes, 0, tBytes.length);
		}
		return tOut.toByteArray();
	}
}
