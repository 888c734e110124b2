/*
 * 应用服务器的替身(stand-in for the app's server): 同一进程里的推送、聊天、文件上传三个 socket 服务器,
 * 作为 HTTP 一侧的 Hub(推送、踢下线, 报告端口).
 */
package standin;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONArray;

final class Sockets implements Hub {
	private final PushServer mPush;
	private final ImServer mIm;
	private final FileServer mFile;

	/** 端口为 0 时用任一空闲端口 */
	Sockets(State aState, Api aApi, int aPushPort, int aImPort, int aFilePort) throws IOException {
		mPush = new PushServer(aState, aPushPort);
		mIm = new ImServer(aState, aImPort);
		mFile = new FileServer(aState, aApi, aFilePort);
		mPush.start();
		mIm.start();
		mFile.start();
	}

	@Override
	public void push(Collection<String> aUserIds, int aType, JSONArray aData) {
		mPush.push(aUserIds, aType, aData);
	}

	@Override
	public void kick(String aUserId, String aOldToken) {
		mPush.kick(aUserId, aOldToken);
	}

	@Override
	public int getPushPort() {
		return mPush.getPort();
	}

	@Override
	public int getImPort() {
		return mIm.getPort();
	}

	@Override
	public int getFilePort() {
		return mFile.getPort();
	}
}
