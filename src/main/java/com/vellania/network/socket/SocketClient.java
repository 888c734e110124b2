/*
 * Runs a client socket on non-blocking NIO with its own connect and listener threads, and reports
 * events through a SocketEventListener. connect tears down any earlier session, then opens the
 * channel on a short-lived thread and starts one listener thread that waits on the shared
 * selector. When the connection completes, the listener switches the key to read interest and
 * calls OnSocketAvaliable. Each read event gathers bytes and splits them into frames, and each
 * frame is decoded and passed to OnStreamComing. Failures in setup, sending or reading end up in
 * OnSocketPause, and closeSocket releases the thread, selector and channel.
 */
package com.vellania.network.socket;

import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;
import com.vellania.util.ZlibUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

public class SocketClient {
	
	/**
	 * Replaced by the constructor argument and used as the prefix for log entries and the listener
	 * thread's name.
	 */
	private String TAG = "SocketClient";
	/**
	 * Created anew by each connect thread and used by the listener's select loop; closeSocket
	 * closes it and sets it to null.
	 */
	private Selector mSelector = null;
	private ByteBuffer sendBuffer = null;
	/**
	 * Shared by the connect thread, send and the listener; it stays null until the connect thread
	 * opens it, so a send before then fails inside send's catch.
	 */
	private SocketChannel client = null;
	
	private SocketEventListener mSocketEventListener = null;
	
	/**
	 * Set by connect and cleared when the selector first reports ready keys, when setup fails, or
	 * when a failing listener shuts down.
	 */
	private boolean isConnecting = false;
	
	//socket联接参数信息
	private volatile Thread mReadThread = null;
	/**
	 * Part of the listener loop condition; it is set just before the listener starts and cleared
	 * only by a listener that fails.
	 */
	private volatile boolean mRunRead = false;
	/**
	 * The host and port from the last connect call, read by the connect thread.
	 */
	private String mSite = null;
	private int mPort = 0;
	
	public SocketClient(final String aTag) {
		TAG  = aTag;
	}
	
	/**
     * 返回是否正在联接socket
     * */
	public boolean iSConnecting() {
		return isConnecting;
	}
	
	/**
     * 返回socket是否启动
     * */
	public boolean isSocketRun() {
		
		// Reports running only while the loop flag is set and a listener thread exists that has
		// not been interrupted.
		return (mRunRead && mReadThread != null && mReadThread.isInterrupted() == false);
	}
	
	/**
     * socket 联接
     * @param aSite socket服务器域名
     * @param aPort socket服务器端口
     * */
	public void connect(final String aSite, final int aPort) {
		
		// The old channel, selector and listener are torn down first, because the new session
		// overwrites the same shared fields.
		closeSocket();
		isConnecting = true;
		
		mSite = aSite;
		mPort = aPort;
		
		// Connection work runs off the caller's thread, so connect returns at once and reports
		// success or failure only through the listener callbacks.
		Thread start = new Thread() {

			@Override
			public void run() {
				try {
					
					client = SocketChannel.open();
                        client.socket().setSoTimeout(5000);//设置链接超时5s
                        BFLOG.e("connect", mSite+"-"+mPort);
                        InetSocketAddress isa = new InetSocketAddress(mSite, mPort);
                        // The channel must be non-blocking before it can register with a selector,
                        // so connect() returns at once and completion arrives later as an
                        // OP_CONNECT event.
                        client.configureBlocking(false);

                        // 开始注册事件，指定监听的事件类型
                        mSelector = Selector.open();
                        client.register(mSelector, SelectionKey.OP_CONNECT);

                   //发起链接
                    client.connect(isa);

                     // 开始监听
                    startListener();  
                        
				} catch (final Exception e) {
					// An exception at any setup step clears the connecting flag and is reported as
					// a pause, and no listener thread is started.
					BFLOG.e(TAG + " - start error", e.toString());
					isConnecting = false;
					if(mSocketEventListener != null) {
						mSocketEventListener.OnSocketPause();
					}
				}
				
			}
		};
		
		start.setName("start socket thread-" + PublicFunction.getCurrentTime());
		start.start();
	}
	
	/**
     * 设置socket事件监听
     * @param aSocketEventListener 事件回调接口
     * */
	public void setSocketEventListener(final SocketEventListener aSocketEventListener) {
		mSocketEventListener = aSocketEventListener;
	}
	
	/**
     * 用socket发送信息
     * @param aMessage 请求的http的body
     * */
	public synchronized boolean send(final byte []aMessage) {
		
		boolean ret = false;
		
		try {
			
			
			if (sendBuffer == null){
				sendBuffer = ByteBuffer.allocate(8192);
			}
			
			sendBuffer.clear();
			// The reference now wraps the caller's array, so writes read directly from aMessage.
			sendBuffer = ByteBuffer.wrap(aMessage);
            
            int sendsize = 0;
            // A non-blocking write may send only part of the remaining bytes, so the loop retries
            // until the whole message has gone out.
            while (sendBuffer.hasRemaining()) {
                sendsize += client.write(sendBuffer);
            }
			sendBuffer.flip();
			sendBuffer.clear();
			BFLOG.e(TAG, "sendsize:" + sendsize + "aMessage" );
			
			ret = true; 
		} catch (final Exception e) { 
			BFLOG.e(TAG , "SendSocketMsg Fail");
			
			// Any failure, including a channel that is still null, is reported as a pause, and
			// send then returns false.
			if(mSocketEventListener != null) {
				mSocketEventListener.OnSocketPause();
			}
		} 
		
		return ret;
	}
	
	/**
     * socket 状态监听
     * */
	private synchronized void startListener() {
        // A new listener is created only when none exists or the current one is interrupted;
        // closeSocket sets it to null, so each reconnect gets a new thread.
        if (mReadThread == null || mReadThread.isInterrupted()) {

                mReadThread = null;	
                mReadThread = new Thread(){
                		@Override
                        public void run(){

                            while (!this.isInterrupted() && mRunRead){
                                    BFLOG.e(TAG, "startListener");
                                    try
                                    {
                                            // A closed channel ends the loop quietly, with no
                                            // callback.
                                            if(client.isOpen()) {

                                                    // 获得就绪信道的数量
                                                    int eventcount = mSelector.select();
                                                    // Any ready key, whether for connect or read, means
                                                    // the connection attempt is over, so the connecting
                                                    // flag is cleared here.
                                                    if(eventcount > 0) {
                                                            isConnecting = false;
                                                            Set<SelectionKey> selectedKeys = mSelector.selectedKeys();
                                                            Iterator<SelectionKey> keyIterator = selectedKeys.iterator();  
                                                            SelectionKey key;
                                                            while ( keyIterator.hasNext() ){  
                                                                    key = keyIterator.next();
                                                                    mSelector.selectedKeys().remove(key);
                                                                    if (key.isValid() && key.isReadable()) {
                                                                    		
                                                                            SocketChannel channel = (SocketChannel) key.channel();
                                                                            boolean readresult = receiveDataBuffer(channel);
                                                                            // A false result means the peer closed or an
                                                                            // IOException occurred; throwing routes it to the
                                                                            // catch below, which stops this thread and reports a
                                                                            // pause.
                                                                            if(!readresult){
                                                                            	throw new Exception();
                                                                            }
                                                                            //继续设置监听事件类型
                                                                            key.interestOps(SelectionKey.OP_READ);
                                                                            
                                                                            // Pauses the listener for 200 ms after each read
                                                                            // event before it handles more keys.
                                                                            sleep(200);
                                                                            
                                                                    } else if (key.isValid() && key.isConnectable()){
                                                                            // 明确指明该客户端套接字已经建立好了连接
                                                                            SocketChannel channel = (SocketChannel) key.channel();
                                                                            // Completes the pending connection; if the
                                                                            // connection was refused this throws, and the catch
                                                                            // below handles it as a failed session.
                                                                            channel.finishConnect();
                                                                            key.interestOps(SelectionKey.OP_READ);
                                                                            BFLOG.e(TAG, "finishConnect");
                                                                            
                                                                            if(mSocketEventListener != null) {
                                                                            	mSocketEventListener.OnSocketAvaliable();
                                                                            }
                                                                    }
                                                            }
                                                            // Empties the selected set so the next select
                                                            // reports only fresh readiness.
                                                            mSelector.selectedKeys().clear();
                                                    }
                                            } else {
                                                    // 信道已关闭，退出读数据线程
                                                    break;
                                            }
                                    }catch (Exception e) {
                                    	// Shared state is reset only if this thread is still the
                                    	// current listener, so an old thread that fails after a
                                    	// reconnect cannot clear the new session's fields.
                                    	synchronized (SocketClient.this) {
                                    		if (mReadThread == this) {
                                    			mRunRead = false;
                                    			mReadThread = null;
                                    			isConnecting = false;
                                    		}
                                    	}
                                        // 如果在读取数据包时出错了，则退出读数据线程
                                    	if(mSocketEventListener != null) {
                                        	mSocketEventListener.OnSocketPause();
                                        }
                                        
                                        break;
                                    }

                            }

                        }
                };
                
                // The run flag is set before start so the loop condition already holds on the
                // thread's first check.
                mReadThread.setName(TAG + " - Sockect Listener");
                mRunRead = true;
                mReadThread.start();
        }

	}
	
	
	
	
	
	 /**
     * socket 收到消息后解析
     * @return 返回是否解析成功,true:成功
     * */
	private boolean receiveDataBuffer(final SocketChannel aSocketChannel) { 
		
		// Reads 1024-byte chunks into bab until a read returns 0, which means nothing more is
		// available for now, then splits the gathered bytes into frames; returns false on end of
		// stream or IOException.
		boolean ret = true;
		ByteArrayBuffer bab = new ByteArrayBuffer(8192);
		try {
			 
			while (true) {
				ByteBuffer readBuffer = ByteBuffer.allocate(1024);
				readBuffer.clear();
				int readsize = aSocketChannel.read(readBuffer);
				
				// A result of 0 starts frame parsing, and -1 means the peer closed the connection.
				if(readsize <= 0) {
					
					if(readsize == 0) {
						//一次完整数据传输结束
						int buffersize = bab.length();
						byte [] readdata = bab.buffer();
						int readdataoffset = 0;
						boolean parsedata = true;
						
						while(readdataoffset < buffersize && parsedata) {
							
							//解析数据,包括类型-长度-数据
							byte datatype = readdata[readdataoffset];
							// A heartbeat frame is the single type byte, with no length or body.
							if(datatype == SocketUtils.PACKAGETYPE_HEARTBEAT) {
								byte [] blockdata = new byte[] {datatype};
								parseReceiveData(blockdata);
								readdataoffset++;
							} else {
								byte [] blocklength = new byte[4];
								// The little-endian length field follows the type byte and the
								// 4-byte header, at offsets 5 to 8 of the frame.
								System.arraycopy(readdata, readdataoffset + 1 + 4, blocklength, 0, 4);
								int blocksize = SocketUtils.bytes2int(SocketUtils.LitteEndian_BigEndian(blocklength));
								
								// The frame is type, header, length field and blocksize further
								// bytes; for example, a blocksize of 20 gives 1+4+20+4 = 29 bytes.
								int blockdatasize = 1 + 4 + blocksize + 4;
								
								if(blockdatasize > 0 && blockdatasize <= buffersize - readdataoffset) {
									byte [] blockdata = new byte[blockdatasize];
									System.arraycopy(readdata, readdataoffset, blockdata, 0, blockdatasize);
									
									parseReceiveData(blockdata);
									
									readdataoffset += blockdatasize;
								} else {
									
									// A size that is non-positive or 102400 or more stops parsing;
									// parsedata stays true, so the remaining bytes are dropped.
									if(blockdatasize <= 0 || blockdatasize >= 100*1024) {
										BFLOG.e("blockdatasize error:", "" + blockdatasize);
										break;
									}
									
									//数据块没到齐 break 并把剩下的数据保存到缓冲区
									int IncompleteSize = buffersize - readdataoffset;
									if(IncompleteSize > 0) {
										
										byte []Incompletedata = new byte[IncompleteSize];
										System.arraycopy(readdata, readdataoffset, Incompletedata, 0, IncompleteSize);
										bab.clear();
										bab.append(Incompletedata, 0, IncompleteSize);
										parsedata = false;
									}
									
								}
							}
									
						}
						if(parsedata){
							bab.clear();
						} else {
							//数据不完整，继续读取
							continue;
						}
					} else { //返回-1 关闭链接 不再读取
						// End of stream gives a false result, which makes the listener stop.
						ret = false;
					}
					break;
				}
				
				//存入缓存 已经填充好数据 准备读
				byte [] readbytes = readBuffer.array();
				// Only the readsize bytes actually received are appended to bab.
				bab.append(readbytes, 0, readsize);
				readBuffer.clear();
				readBuffer.flip();
			}
		} catch (final IOException e) { 
			ret = false;
			BFLOG.e("aSocketChannel IOException=>", e.toString());	
		}
		
		// bab is emptied before returning, so each call starts with an empty buffer.
		bab.clear();
		return ret;
	}
	
	 /**
     * socket 解析接收到的数据
     * @param aDataBlock 收到数据
     * socket返回的数据包结构:类型(1),协议头(4),包的总长度(4),是否压缩(1),解压前长度(4),数据(n),协议尾(4)
     * socket返回的心跳包结构:类型(1)
     * */
	private void parseReceiveData(final byte []aDataBlock) { 
		
		try {
			int offset = 0;
			byte[] ret = null;
			byte datatype = aDataBlock[offset];
			offset++;

			// NORMAL and PUSH decode the body and then fall through into the heartbeat case's
			// break; heartbeat and unknown types leave ret null.
			switch (datatype) {
			case SocketUtils.PACKAGETYPE_NORMAL:
			case SocketUtils.PACKAGETYPE_PUSH:
				byte[] databytelength = new byte[4];
				System.arraycopy(aDataBlock, offset, databytelength, 0, 4);
				offset += 4;
				
				int header = SocketUtils.bytes2int(SocketUtils
						.LitteEndian_BigEndian(databytelength));
				if (header == SocketUtils.PACKAGEHEADER) { // 协议头校验通过
					byte[] datalengthbyte = new byte[4];
					System.arraycopy(aDataBlock, offset, datalengthbyte, 0, 4);
					offset += 4;

					int datalength = SocketUtils.bytes2int(SocketUtils
							.LitteEndian_BigEndian(datalengthbyte));
					if (datalength > 4) {
						byte iscompress = aDataBlock[offset];
						offset++;

						// Compressed layout: a 4-byte pre-decompression length is skipped, and the
						// content is datalength-5 bytes with the footer in its last 4; for
						// example, datalength 30 gives 25 content bytes and 21 compressed bytes,
						// and the result is the type byte followed by the inflated data.
						if (iscompress == 1) {
							offset += 4;

							int contentlength = datalength - 1 - 4;
							byte[] datacontentbyte = new byte[contentlength];
							System.arraycopy(aDataBlock, offset,
									datacontentbyte, 0, contentlength);
							offset += contentlength;

							byte[] compressdata = new byte[contentlength - 4];
							System.arraycopy(datacontentbyte, 0, compressdata,
									0, contentlength - 4);
							byte[] decompressdatacontentbyte = ZlibUtils
									.decompress(compressdata);
							int decompressdatacontentbytelength = decompressdatacontentbyte.length;
							// 校验尾
							int footer = SocketUtils.getInt(datacontentbyte,
									contentlength - 4);
							if (footer == SocketUtils.PACKAGEFOOTER) {
								ret = new byte[1
										+ decompressdatacontentbytelength];
								ret[0] = datatype;
								System.arraycopy(decompressdatacontentbyte, 0,
										ret, 1, decompressdatacontentbytelength);
							}
						} else {
							// This path skips one more byte and takes datalength-2 content bytes,
							// and its result has no type prefix; for example, datalength 20 gives
							// 18 content bytes and a 14-byte result.
							offset++;
							int contentlength = datalength - 1 - 1;
							byte[] datacontentbyte = new byte[contentlength];
							System.arraycopy(aDataBlock, offset,
									datacontentbyte, 0, contentlength);
							offset += contentlength;

							// 校验尾
							int footer = SocketUtils.getInt(datacontentbyte,
									contentlength - 4);
							if (footer == SocketUtils.PACKAGEFOOTER) {
								ret = new byte[contentlength - 4];
								System.arraycopy(datacontentbyte, 0, ret, 0,
										contentlength - 4);
							}
						}
					}
				}
			case SocketUtils.PACKAGETYPE_HEARTBEAT:
				break;
			default:
				break;
			}

			// 类型为-1时不通知
			if (datatype != -1 && mSocketEventListener != null) {
				mSocketEventListener.OnStreamComing(datatype, ret);
			}
			
		} catch (final Exception e) {
			BFLOG.e(TAG + " - ReceiveData error", e.toString());
			e.printStackTrace();
		}
		
	}
	
	public void closeSocket() {
		// Interrupting only marks the thread; a listener blocked in select is released when the
		// selector is closed below.
		if (mReadThread != null && mReadThread.isInterrupted() == false) {
			mReadThread.interrupt();
			mReadThread = null;
		}
		if(mSelector != null && mSelector.isOpen()) {
			
			try {
				mSelector.close();
			} catch (IOException e) {
				BFLOG.e(TAG + " - closeSocket error", e.toString());
			}

			mSelector = null;
		}
		if(sendBuffer != null) {
			
			sendBuffer.clear();
			sendBuffer = null;
		}
		if (client != null) {
			
			try {
				// If close throws, client keeps its old reference.
				client.close();
				client = null;
			} catch (IOException e) {
				BFLOG.e(TAG + " - closeSocket2 error", e.toString());
			}
			
		}
		
		System.gc();
	}
	
	
}
