/*
 * 应用服务器的替身(stand-in for the app's server): 一个 socket 服务器, 在 127.0.0.1 上听一个端口
 * (0 = 任一空闲端口), 每个连接一个线程.
 */
package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class SocketServer implements Runnable {
	private final String mName;
	private final ServerSocket mServerSocket;

	SocketServer(String aName, int aPort) throws IOException {
		mName = aName;
		mServerSocket = new ServerSocket(aPort, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** 开始接受连接 */
	void start() {
		Thread tThread = new Thread(this, mName);
		tThread.setDaemon(true);
		tThread.start();
	}

	int getPort() {
		return mServerSocket.getLocalPort();
	}

	@Override
	public void run() {
		while (!mServerSocket.isClosed()) {
			try {
				final Socket tSocket = mServerSocket.accept();
				Thread tThread = new Thread(mName + " " + tSocket.getPort()) {
					@Override
					public void run() {
						try {
							serve(tSocket);
						} catch (EOFException e) {
							// 客户端断开
						} catch (Exception e) {
							System.out.println("[" + getName() + "] " + e);
						} finally {
							try {
								tSocket.close();
							} catch (IOException e) {
								// 已关闭
							}
						}
					}
				};
				tThread.setDaemon(true);
				tThread.start();
			} catch (IOException e) {
				System.out.println("[" + mName + "] " + e);
			}
		}
	}

	/** 一个登录了(或还没登录)的客户端连接 */
	static class Conn {
		private final OutputStream mOut;
		String mUser, mToken;

		Conn(Socket aSocket) throws IOException {
			mOut = aSocket.getOutputStream();
		}

		/** 发出一整个包; 连接已断时只记下 */
		synchronized void send(byte[] aPacket) {
			try {
				mOut.write(aPacket);
				mOut.flush();
			} catch (IOException e) {
				System.out.println("[send " + mUser + "] " + e);
			}
		}
	}

	/** 处理一个连接, 返回或抛出异常时连接关闭 */
	abstract void serve(Socket aSocket) throws Exception;
}
