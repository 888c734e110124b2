/*
 * Keeps one NIO socket connection to a push server and hands received packets to a
 * SocketEventListener. The thread's run() connects once; reconnect(), closeSocket() and
 * setNetworkAvaliable() can later tear the connection down and reopen it. After a successful
 * connect, a separate listener thread waits on the shared Selector and reads each burst of data
 * through ReceiveDataBuffer. That method splits the bytes into blocks, and ReceiveData unwraps
 * each block before passing it to OnStreamComing. Both threads share mSocketChannel, mSelector,
 * mRunRead and mSendMsgTime without locking.
 */
package com.vellania.pushsdk.thread;

import com.vellania.pushsdk.utils.L;
import com.vellania.pushsdk.utils.Protocol;
import com.vellania.pushsdk.utils.PushUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import org.apache.http.util.ByteArrayBuffer;

public class ConnectThread extends Thread {
	private final static String TAG = "ConnectThread";
	
	/**
	 * True only while run() is inside doConnect(); the five-second watchdog in connect() closes
	 * the socket if this is still set. A connect started through reconnect() never sets it.
	 */
	private boolean mIsConnecting = false;  //socket是否在连接中
	private boolean mIsNetworkAvaliable = true;  //是否有网络
	
	private String mServerHost = null;  //请求服务器的host
	private int mPort = 0;  //请求服务器的端口
	
	private SocketChannel mSocketChannel;  //SocketChannel实例
	private Selector mSelector;  //Selector实例
	
	private SocketEventListener mSocketEventListener = null;  //回调
	private Thread mReadThread = null;  //读数据线程
	private boolean mRunRead = false;  //读数据线程运行条件
	
	
	private final static int BUFFER_SIZE = 1024;  //接收数据BUFFER
	/**
	 * Allocated in the constructor, but SendSocketMsg replaces it with a wrapper around each
	 * outgoing message; reading uses its own buffers in ReceiveDataBuffer.
	 */
	private ByteBuffer mReceiveBuf;  //接收数据BUFFER
	
	/**
	 * Set when a message is sent and reset to 0 by ReceiveData, so a nonzero value means nothing
	 * has arrived since the last send.
	 */
	private long mSendMsgTime = 0;  //发送数据的时间

	public ConnectThread(String aHost, int aPort,
			SocketEventListener aSocketEventListener) {
		super();
		
		mServerHost = aHost;
		mPort = aPort;
		mSocketEventListener = aSocketEventListener;
		
		mReceiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
	}



	@Override
	public void run() {
		try{
			mIsConnecting = true;
			
			sleep(100);
			L.log(TAG,"马上开始连接——》》");
			doConnect();
			
			// Reached after doConnect() returns, whether or not the connect succeeded, including
			// after the ten-second back-off sleep in connect().
			mIsConnecting = false;
		}
		catch(Exception e){
			mIsConnecting = false;
		}
	}
	
	
	/**
	 * Does nothing while the network is marked unavailable, so run() and reconnect() become no-ops
	 * until setNetworkAvaliable(true).
	 */
	private void doConnect(){
		if(mIsNetworkAvaliable){
			L.log(TAG, "进入doConnect函数");
			connect(mServerHost,mPort);
		}
	}
	
	
	private boolean connect(String site, int port){
		boolean ret = false;
    	
    	// Listeners are told to pause first, so code that depends on the socket stops before the
    	// old channel and selector fields are replaced.
    	if(mSocketEventListener != null){
    		mSocketEventListener.OnSocketPause();
    	}

    	try {
    		mSelector = Selector.open();
    		L.log(TAG,"打开Selector："+mSelector.toString());
    		
    		mSocketChannel = SocketChannel.open();
    		L.log(TAG,"打开SocketChannel："+mSocketChannel.toString());
    		
        	mSocketChannel.socket().setSoTimeout(5000);  //connect等待5秒
			InetSocketAddress isa = new InetSocketAddress(site, port);
			
			// The channel is still in blocking mode here, so connect() blocks until it succeeds or
			// throws; it must be made non-blocking afterwards because Selector registration
			// rejects blocking channels.
			boolean isconnect = mSocketChannel.connect(isa);
			mSocketChannel.configureBlocking(false);  //非阻塞操作
			
			new Thread() {
                public void run() {
                	try {
						sleep(5000);  //最多等待5秒
						if(mIsConnecting){
	                		closeSocket();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                };
            }.start();
			
			
			long waittimes = 0;
			// The loop polls every 50 ms and gives up after 100 extra rounds, which is about five
			// seconds. It then falls through to registration even if the connect never finished.
			if(!isconnect){
				while(!mSocketChannel.finishConnect()){
					L.log(TAG,"等待非阻塞连接。。。。。。");
					Thread.sleep(50);
					
					if(waittimes < 100){  //通过循环次数控制阻塞时间
						waittimes++;
					}
					else{
						break;
					}
				}
			}
			
			Thread.sleep(500);
			
			// Only read readiness is registered; the listener thread never sees write or connect
			// events from this channel.
			mSocketChannel.register(mSelector,SelectionKey.OP_READ);

			//启动监听Socket数据线程
			startListener();
    		
    		//网络已经修复
    		haverepaired();
    		
    		ret = true;
        }
        catch (Exception e) {
        	String str = e != null ? e.toString() : "null";
        	L.log(TAG, "Connect函数--Connect error:" + str);
        	
        	//连接失败，则休眠十秒
        	try {
				// On any failure the calling thread sleeps ten seconds before returning false.
				// When called from run(), mIsConnecting stays true during this sleep, so the
				// watchdog also calls closeSocket().
				Thread.sleep(10*1000); //10秒
			}
			catch (Exception ex) {
				str = e != null ? e.toString() : "null";
				L.log(TAG, "Connect函数--Connect error:" + str);
			}
        }
    	
		return ret;
    }
	

	public boolean iSConnecting(){
		return mIsConnecting;
	}
	
	//------------------------------------
    private void haverepaired()
	{
		if (mSocketEventListener != null){
			L.log(TAG,"网络已修复，开始登录");
			mSocketEventListener.OnSocketAvaliable();
		}
	}

    
    public void disConnect(){
    	mIsConnecting = false;
    }
	
	//===================================================================
    //启动监听线程
    private void startListener()
	{
		// A new reader is created only when none exists or the old one was interrupted; otherwise
		// the running reader keeps using the shared fields.
		if (mReadThread == null || mReadThread.isInterrupted())
		{
			mReadThread = null;
			mReadThread = new Thread()
			{
				@Override
				public void run()
				{
					int eventcount;
					
					// The loop ends when the thread is interrupted, mRunRead is cleared, the
					// channel is closed, or a read or select fails.
					while(!this.isInterrupted() && mRunRead)
					{
						L.log(TAG,"startListener:"+mSendMsgTime);
						
						try 
						{
							//接收socket数据
							if (mSocketChannel.isOpen())
							{
								// Blocks until the channel is readable. closeSocket() interrupts
								// this thread and closes the selector, which wakes select and ends
								// the loop through the catch block.
								eventcount = mSelector.select();
								if (eventcount > 0)
								{
									Iterator<SelectionKey> iterad = mSelector.selectedKeys().iterator();
									while (iterad.hasNext())
									{

										SelectionKey key = iterad.next();
										
										mSelector.selectedKeys().remove(key);
										if (key.isValid())
										{
											if (key.isReadable()){
												SocketChannel socketChannel = (SocketChannel) key.channel();
												
												//接收数据
												boolean readresult = ReceiveDataBuffer(socketChannel);
												
												// A false result, either end of stream or an
												// IOException, is turned into an exception so the
												// catch block stops this reader and clears the
												// shared fields.
												if(!readresult){
													throw new Exception();
												}
												
												key.interestOps(SelectionKey.OP_READ);
												// Pauses 200 ms after each handled read before the
												// next select.
												this.sleep(200);
											}
											else if (key.isWritable()){
												L.log("startListener", "isWritable");
											}
											else if (key.isConnectable()){
												L.log("startListener", "isConnectable");
											}
										}
									}//while
									mSelector.selectedKeys().clear();
								}
							}//if 
							else
							{
								//socket已关闭，结束监听
								break;
							}
						}
						catch(Exception e)
						{
                    		// Clearing mRunRead and mReadThread lets setNetworkAvaliable() and
                    		// startListener() see that no reader is running and start a new one.
                    		mRunRead = false;
                    		mReadThread = null;
                       		String str="";
                    		if(e instanceof InterruptedException)
                    		{
                    			str = e!= null?e.toString():"null";
                    			L.log(TAG,"监听中断异常:" + str);
                    		}
                    		break;
						}

					}//while
				}// run
			};// new thread

			mReadThread.setName(" Listener: " + Protocol.getCurrentTime());
			
			// Set before start() because the loop condition checks mRunRead on its first pass;
			// setting it later could let the thread exit at once.
			mRunRead = true;
			mReadThread.start();
		}// if
	}
	

    
    //--------------------------------------------------------------
    //关闭当前连接后重新连接
    public void reconnect(){
    	// The old channel, selector and reader are torn down before doConnect() opens new ones on
    	// the caller's thread.
    	closeSocket();
    	doConnect();
    }
    
    
    public boolean isSocketRun(){
    	return mRunRead;
    }
	
    /**
 	 * 网络状态变动通知
 	 * @param aIsNetworkAvaliable
 	 */
 	public void setNetworkAvaliable(boolean aIsNetworkAvaliable)
 	{
    	// A change to available reconnects, and a change to unavailable closes the socket. A
    	// repeated report reconnects only when no reader is running.
    	if (mIsNetworkAvaliable != aIsNetworkAvaliable)
    	{
    		mIsNetworkAvaliable = aIsNetworkAvaliable;
    		if (mIsNetworkAvaliable)
    		{
    			reconnect();
    		}
    		else
    		{
    			closeSocket();
    		}
    	}
    	else
    	{
    		if(!mRunRead){
    			reconnect();
    		}
    	}
    }

    
    public void closeSocket()
    {
    	// Cleared first so the reader loop will not start another select while the selector and
    	// channel are being closed.
    	mRunRead = false;
    	if (mReadThread != null && !mReadThread.isInterrupted()){
    		mReadThread.interrupt();
    		mReadThread = null;
    	}
    	
    	if (mSelector != null && mSelector.isOpen())
    	{
    		try{
    			mSelector.close();
    		}catch(IOException e){
    			L.log(" - closeSocket error" + e.toString());
    		}
    		mSelector = null;
    	}
    	
    	if (mSocketChannel != null)
    	{
    		try 
    		{
    			mSocketChannel.close();
    			// The field is cleared only when close() succeeds; if it fails, the old channel
    			// object stays in place.
    			mSocketChannel = null;
			}
    		catch (IOException e) 
    		{
				L.log(" - closeSocket2 error:" + e.toString());
			}
    	}
    	System.gc();
    }
    
    
	//==========================================================================================
	//send socket包
	public boolean SendSocketMsg(byte[] aMessage) 
			throws IOException{
		
		boolean ret = false;
		
		try {
			mReceiveBuf.clear();
			// Each message replaces the buffer with a wrapper whose position starts at 0 and limit
			// equals the message length.
			mReceiveBuf = ByteBuffer.wrap(aMessage);
			
			int sendsize = mSocketChannel.write(mReceiveBuf);
			while (mReceiveBuf.hasRemaining()) {  //非阻塞写可能只写入部分数据
				sendsize += mSocketChannel.write(mReceiveBuf);
			}

			mReceiveBuf.flip();
			mReceiveBuf.clear();
			
			mSendMsgTime = Protocol.getCurrentTime();
			
			L.log(TAG,"SendSocketMsg:" + mSendMsgTime + ", sendsize:" + sendsize);
			
			ret = true;
		} catch (Exception e) {
			// Any failure, including a missing channel, is logged and reported through
			// OnSocketPause, and the method returns false instead of throwing.
			L.log(TAG,"发送数据失败" + e.toString());
			
			if(mSocketEventListener != null){
	    		mSocketEventListener.OnSocketPause();
	    	}
		}
		
		return ret;
	}
	
	//==========================================================================================
	//使用ByteBuffer接收数据----在线程中运行
	private boolean ReceiveDataBuffer(SocketChannel aSocketChannel)
	{
		boolean ret = false;
		
		// Collects everything read during one readiness event, plus any incomplete tail kept for
		// the next pass of the outer loop.
		ByteArrayBuffer bab = new ByteArrayBuffer(8192);
		
		while (true)
		{
			boolean parsedata = true;
			try 
			{
				int readsize;
				while (true)
				{
					ByteBuffer readBuffer = ByteBuffer.allocate(BUFFER_SIZE);  //重新分配内存
					readBuffer.clear();
					
					//读socket数据
					readsize = aSocketChannel.read(readBuffer);
					
					// In non-blocking mode a read returns 0 when nothing more is buffered and -1
					// at end of stream; either value ends the inner loop.
					if (readsize <= 0)  //判断是否数据全部读完
					{
						break;
					}

					L.log("读入数据大小---aSocketChannel.read===>" + readsize);
					
					byte[] readbytes = readBuffer.array();
					bab.append(readbytes,0,readsize);

					readBuffer.clear();
					readBuffer.flip();
				}// while
				
				// Parsing runs only when the last read returned 0. A negative result means the
				// peer closed the connection, and the method returns false.
				if (readsize != 0) //检查是否断开啦
				{
					if(readsize == -1)  //-1表示连接已被对方关闭
					{
						ret = false;
						break;  //跳出循环
					}
					
					ret = true;
					break;  //跳出循环
				}
				
				
				int buffersize = bab.length();
				byte[] readdata = bab.buffer();
				int readdataoffset = 0;
				
				while (readdataoffset < buffersize)
				{
					if(!parsedata){
						break;
					}
					
					byte datatype = readdata[readdataoffset];

					// Heartbeats are one byte with no length field, so the offset advances by 1
					// and the next byte is read as a new block type.
					if (datatype == PushUtils.PACKAGETYPE_HEARTBEAT) {
						byte[] blockdata = new byte[1];
						blockdata[0] = datatype;
						ReceiveData(blockdata);
						readdataoffset += 1;
						
						continue;
					}
					
					L.log("数据类型：" + datatype);

					byte[] blocklength = new byte[4];
					// The 4-byte length sits 5 bytes into each block, after the type byte and a
					// 4-byte header.
					System.arraycopy(readdata, readdataoffset + 5, blocklength, 0, 4);
					
					int blocksize = Protocol.bytes2int(Protocol.LitteEndian_BigEndian(blocklength));
					if (blocksize < 0 || blocksize > Integer.MAX_VALUE - 9) {
						L.log("块数据错误大小：" + blocksize);
						break;
					}
					// For example, blocksize 20 gives 29 bytes. With 40 buffered bytes at offset
					// 0, the block is complete, it is dispatched, and the next block starts at
					// offset 29.
					int blockdatasize = 5 + blocksize + 4;  //最后4个字节为校验码
					
					if (blockdatasize <= buffersize - readdataoffset)  //判断数据是否完整
					{
						L.log("块数据大小：" + blockdatasize);
					}
					else
					{
						if(blockdatasize >= 100 * 1024){  //如果超出100k则证明数据有问题
							L.log("块数据错误大小：" + blockdatasize);
							break;
						}
												
						L.log("块数据大小:" + blockdatasize + ",小于100k，说明数据不完整，继续获取。");
						
						// The unparsed tail is moved to the start of bab. With parsedata false,
						// the outer loop reads again so the next bytes are appended behind it.
						int IncompleteSize = buffersize - readdataoffset;
						
						if(IncompleteSize > 0){
							byte[] Incompletedata = new byte[IncompleteSize];
							System.arraycopy(readdata, readdataoffset, Incompletedata, 0, IncompleteSize);
							
							bab.clear();
							bab.append(Incompletedata,0,IncompleteSize);
							
							parsedata = false;
							
							break;
						}
						else{
							break;
						}
					}
					
					byte[] blockdata = new byte[blockdatasize];
					System.arraycopy(readdata, readdataoffset, blockdata, 0,blockdatasize);
					
					long starttime = Protocol.getCurrentTime();
					ReceiveData(blockdata);
					
					long endtime = Protocol.getCurrentTime();
					L.log("解析数据用时：" + (endtime-starttime) + "ms");

					readdataoffset += blockdatasize;
				}
			} 
			catch (IOException e) 
			{
				L.log("aSocketChannel IOException=>" + e.toString());
				ret = false;
				break;
			}
			
			//数据不完整时继续读取
			if(parsedata){
				// Reached after a full parse; an incomplete block skips this and repeats the outer
				// loop.
				ret = true;
				break;
			}
			
		}// while (true)
		
		bab.clear();
		
		return ret;
	}
	
	//==========================================================================================
	//接收数据
	private void ReceiveData(byte[] aDataBlock)
	{
		try 
		{
			L.log("ReceiveData:" + mSendMsgTime);
			
			if(mSendMsgTime != 0){
				mSendMsgTime = 0;
			}
			
			byte[] ret = null;
			int offset = 0;
			
			byte datatype = aDataBlock[offset];
			offset ++;
			
			// Blocks of this type are dropped without notifying the listener. Every other type,
			// including unknown ones, reaches OnStreamComing, possibly with null.
			if (datatype != (byte)0xFF) {  //0xFF为数据流错误，不做通知
				if (datatype == PushUtils.PACKAGETYPE_HEARTBEAT) {
					ret = new byte[1];
					ret[0] = datatype;
				} else if (datatype == PushUtils.PACKAGETYPE_NORMAL
						|| datatype == PushUtils.PACKAGETYPE_PUSH) {
					
					byte[] databytelength = new byte[4];  //4个字节，标示数据起始部位内容（不包含数据起始部位的内容）
					System.arraycopy(aDataBlock, offset, databytelength, 0, 4);
					offset += 4;
					// The 4 bytes after the type byte must match Protocol.PACKAGEHEADER; if they
					// do not, ret stays null.
					int header = Protocol.bytes2int(Protocol
							.LitteEndian_BigEndian(databytelength));
					
					if (header == Protocol.PACKAGEHEADER) {  //数据包头（0xFFFEFDFC）
						
						byte[] datalengthbyte = new byte[4];
						System.arraycopy(aDataBlock, offset, datalengthbyte, 0, 4);
						offset += 4;

						int datalength = Protocol.bytes2int(Protocol.LitteEndian_BigEndian(datalengthbyte));  //返回数据整个包的大小（包含包头）
						if(datalength > 4){
							byte compressed = aDataBlock[offset]; // 判断数据是否进行了压缩
							offset++;

							if (compressed == 1) { // 如果压缩了则进行解压
								
								// In compressed packets, 4 more bytes follow the flag and are
								// skipped. The remaining datalength minus 5 bytes hold the
								// compressed data followed by a 4-byte footer.
								offset += 4;

								int contentlength = datalength - 1 - 4;  //1个自字节用来标识是否压缩，4个字节标识包体大小
								if (contentlength < 4 || contentlength > aDataBlock.length - offset) {
									// 数据包错误
									ret = null;
								} else {
								byte[] datacontentbyte = new byte[contentlength];
								System.arraycopy(aDataBlock, offset, datacontentbyte,0, contentlength);
								
								offset += contentlength;

								byte[] compressdata = new byte[contentlength - 4];
								System.arraycopy(datacontentbyte, 0, compressdata, 0,contentlength - 4);
								
								long starttime = Protocol.getCurrentTime();
								byte[] decompressdatacontentbyte = Protocol.decompress(compressdata);  //解压缩数据包
								
								long endtime = Protocol.getCurrentTime();
								L.log("解压缩数据用时：" + (endtime-starttime) + "ms");

								int decompressdatacontentbytelength = decompressdatacontentbyte.length;  //解压后的数据大小
								int footer = Protocol.getInt(datacontentbyte,contentlength - 4);  

								if (footer == Protocol.PACKAGEFOOTER) {  //校验位 0xFCFDFEFF
									
									// The result is the type byte followed by the decompressed
									// bytes, so its length is one more than the decompressed size.
									ret = new byte[decompressdatacontentbytelength + 1];
									ret[0] = datatype;
									System.arraycopy(decompressdatacontentbyte, 0,ret, 1,decompressdatacontentbytelength);
									
								} else {
									// 数据包错误
									ret = null;
								}
								}

							} else {
								// Uncompressed packets skip one byte after the flag. With
								// datalength 12, for example, contentlength is 10 and the result
								// holds the type byte plus 6 payload bytes.
								offset++;
								
								int contentlength = datalength - 1 - 1;
								if (contentlength < 4 || contentlength > aDataBlock.length - offset) {
									// 数据包错误
									ret = null;
								} else {
								byte[] datacontentbyte = new byte[contentlength];
								System.arraycopy(aDataBlock, offset, datacontentbyte,
										0, contentlength);
								offset += contentlength;

								int footer = Protocol.getInt(datacontentbyte,
										contentlength - 4);

								if (footer == Protocol.PACKAGEFOOTER) {
									ret = new byte[contentlength + 1 - 4];
									ret[0] = datatype;
									System.arraycopy(datacontentbyte, 0, ret, 1,
											contentlength - 4);
									
								} else {
									// 数据包错误
									ret = null;
								}
								}
							}
						}
					}

				}
				
				//数据接收通知
				if(mSocketEventListener != null){
					mSocketEventListener.OnStreamComing(ret);
				}
			}
		} 
		catch (Exception e) 
		{
			L.log(" - ReceiveData error:" + e.toString());
		}
	}

	
	//----------------------------------------------------------------------
	public interface SocketEventListener {
    	/**
    	 * Called before each connect attempt and when a send fails.
    	 */
    	void OnSocketPause();   //socket失败,通知停止另外依赖socket线程等等
    	/**
    	 * Called only after a connect has registered the channel and started the reader.
    	 */
    	void OnSocketAvaliable();    //网络已通或服务器已重启，需要重新登录
    	/**
    	 * Receives the type byte followed by the payload, a single byte for heartbeats, or null
    	 * when the packet failed its checks.
    	 */
    	void OnStreamComing(byte[] aStreamData);    //回调接收数据
    }
}
