/*
 * Uploads a local file to a file server over one TCP socket in resumable blocks, reporting
 * progress and the outcome through a listener. A caller connects, then builds the opening request
 * with setUploadFileConfig, then runs doUploadFile on the same instance. doUploadFile first sends
 * that request until the server answers with a file status, which sets the server-side file id,
 * the offset the server already holds and the block size. It then loops, sending length-prefixed
 * blocks read from that offset and reading back the next offset, until the server flags
 * completion. The socket, offsets, file id, block size and last error code are instance state
 * shared by every method, and cancel closes the socket to break a blocking send or read.
 */
package com.vellania.network.socket;

import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;

//调取上传文件的api
public class UploadFileSocket {
	
	private final static String TAG = "UploadFileSocket";
	
	/**
	 * Outcome codes: doUploadFile maps the server's text response codes "0" and "2" to "8" onto
	 * these, and any other code or local failure becomes ERROR_FAIL.
	 */
	public static enum UPLOADFILECODE {
		SUCCESS,
		ERROR_SYSTEM,
		ERROR_PARAM,
		ERROR_FILE_TOO_LARGE,
		ERROR_USERKEY,
		ERROR_FAIL,
		ERROR_FILE_ID_NULL,
		ERROR_FILE_TYPE_ERROR,
		ERROR_FILE_COUNT_MAX
	}
	
	/**
	 * Callbacks are invoked synchronously from inside doUploadFile: OnStart once the server
	 * permits sending blocks, OnUploadPercentage after each accepted block reply, and OnFinish,
	 * OnError or OnCancel to report how an attempt ended.
	 */
	public static interface UploadFileSocketListener {
		public void OnStart(String aFilePath);
		public void OnUploadPercentage(String aFilePath, float aPercentage);
		public void OnFinish(String aFilePath, String aUUID);
		public void OnError(UPLOADFILECODE aErrorCode, String aFilePath);
		public void OnCancel(String aFilePath);
	}
	
	/**
	 * Replaced by Connect and set to null by a successful stop(); every send and read goes through
	 * its streams.
	 */
	private Socket client;
	
	private String mFileServerSite = null;
	private int mFileServerPort = 0;
	private UploadFileSocketListener mUploadFileSocketListener = null;
	
	/**
	 * Packed opening request built once by setUploadFileConfig and resent by requestUploadFile on
	 * each attempt; stop() clears it.
	 */
	private byte[] mRequestUploadFileData = null;
	/**
	 * Value 2 is also handled by doUploadFile: the upload is complete if the server offset equals
	 * the file size, and is otherwise resumed.
	 */
	private int mHaveRequestUploadFile = -1; //-1：未请求上传 其它为服务器返回的文件状态，1：可开始上传
	
	private String mUploadFilePath = null;
	/**
	 * Declared size passed in by the caller, not read from the file; block lengths, the EOF flag
	 * and the percentage are all computed against it.
	 */
	private int mUploadFileSize = 0;
	
	/**
	 * File id returned by the server in each reply and sent back in every block, so
	 * requestUploadFile must set it before any block is built.
	 */
	private String mFileIdInServer = null;
	/**
	 * Byte offset the server reports having stored; blocks are read from here, and it changes only
	 * from server replies.
	 */
	private long mFileOffsetInServer = 0;
	/**
	 * Maximum block length, taken from the server in the request reply and refreshed from each
	 * block reply.
	 */
	private int mFileUploadBlockSize = 0;
	private String mUserkey = null;
	private String mAppKey = null;
	
	/**
	 * Set by cancel() so that the exception caused by closing the socket is reported as OnCancel
	 * rather than OnError.
	 */
	private boolean mCancelUpload = false;
	/**
	 * trytimes and serveroffset are written only in the constructor within this class.
	 */
	public int trytimes = 0;
	public int serveroffset = 0;
	/**
	 * Duration sent only with the final block of an "audio::up" upload; callers assign it directly
	 * before doUploadFile.
	 */
	public int mTimeLength = 0;
	/**
	 * mUploadAction is sent in every block and must match the action of each block reply;
	 * mRequestAction plays the same role for the opening request.
	 */
	private String mUploadAction = null;
	private String mRequestAction = null;
	/**
	 * Result id from the server, filled by requestUploadFile when the file is already complete or
	 * by doUploadFile on finish, and cleared at the start of every request.
	 */
	private String mImageServerID = null;	

	/**
	 * Last error, read by getErrorCode; it is reset to null when a request starts, and alongside
	 * OnError it is set only when a listener is registered.
	 */
	private  UPLOADFILECODE mUPLOADFILECODE = null;
	
	

	public UploadFileSocket(){
		trytimes = 0;
		serveroffset = 0;
	}
	
	/**
	 * Opens a fresh socket with a 15-second connect timeout. It returns true once connect()
	 * returns normally, and false with a printed stack trace if it throws.
	 */
	public boolean Connect(String aFileServerSite, int aFileServerPort) {
		//建立链接的时候需要把socket关掉
		boolean ret = false;
		mFileServerSite = aFileServerSite;
		mFileServerPort = aFileServerPort;
		
		// stop() closes any previous socket but also drops mRequestUploadFileData, so
		// setUploadFileConfig has to run after Connect, not before it.
		stop();
		
		try {
			client = new Socket();
			client.connect(new InetSocketAddress(mFileServerSite, mFileServerPort), 15 * 1000);
			if(client.isConnected()) {
				BFLOG.e(TAG, "UploadFileClient is created! site:" + mFileServerSite + " port:" + mFileServerPort);
			}
			
			// Reached only when connect() did not throw, so true means the connection was
			// established.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/*
	 * 参数	说明
		#action	头部信息里面的ACTION 值表示上传请求
		appkey	表示图片系统里分配不同应用的不同密钥、
		userkey	用户登陆以后图片系统分配的key 用来代表用户信息
		file_type	用户标识文件类型
		file_size 文件的大小
		file_hash	文件的哈希值
		file_name	文件名
		
	 * 格式为：长度|元数据|长度|元数据|...  长度为4个字节，按大端序传输
	 * */

	public void setUploadFileConfig(String aFilePath, String aUserID, String aAppKey, String aFileType, int aFileSize, 
			String aFileHash, String aFileName, String aNetworkType, String aRequestAction, String aUploadAction) {
		// Resets the per-upload state and serialises the opening request once; the same bytes are
		// resent on every request attempt.
		mCancelUpload = false;
		
		mUserkey = aUserID;
		mAppKey = aAppKey;
		// Forces doUploadFile to send the request before any block, even if an earlier upload on
		// this instance has finished.
		mHaveRequestUploadFile = -1;
		
		mUploadFilePath = aFilePath;
		mUploadFileSize = aFileSize;
		
		
		mUploadAction = aUploadAction;
		mRequestAction = aRequestAction;
		
		// getBytes() uses the platform default charset, and the length prefixes written below are
		// byte counts, not character counts; every argument except aUserID must be non-null.
		byte[] actionbytes = aRequestAction.getBytes();
		byte[] sendfdidbytes = null;
		if(aUserID != null)
			sendfdidbytes = aUserID.getBytes();
		byte[] appkeybytes = aAppKey.getBytes();
		byte[] fileTypebytes = aFileType.getBytes();
		byte[] fileSizebytes = String.valueOf(aFileSize).getBytes();
		byte[] fileHashbytes = aFileHash.getBytes();
		byte[] fileNamebytes = aFileName.getBytes();
		// String.valueOf turns a null network type into the text "null" instead of failing.
		byte[] networktypebytes = String.valueOf(aNetworkType).getBytes();
		
		// Eight fields each take a 4-byte length prefix, hence 8 * 4; for example, a 10-byte
		// action, a null userkey and six other fields totalling 100 bytes give 10 + 32 + 100 = 142
		// bytes.
		int length = actionbytes.length + 8 * 4;
		
		if(sendfdidbytes != null)
			length = length + sendfdidbytes.length;
		length = length + appkeybytes.length;
		length = length + fileTypebytes.length;
		length = length + fileSizebytes.length;
		length = length + fileHashbytes.length;
		length = length + fileNamebytes.length;
		length = length + networktypebytes.length;
		
		byte[] requestdata = new byte[length];
		int currentIndex = 0;
		// Each field is written as its 4-byte length, passed through LitteEndian_BigEndian,
		// followed by its bytes; the field order is part of the wire format, so reordering these
		// blocks changes the request.
		byte[] datalength = SocketUtils.int2bytes(actionbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(actionbytes, 0, requestdata, currentIndex, actionbytes.length);
		currentIndex = currentIndex + actionbytes.length;
		
		//userkey，为空时只留出长度的位置
		if(sendfdidbytes != null)
		{
			datalength = SocketUtils.int2bytes(sendfdidbytes.length);
			datalength = SocketUtils.LitteEndian_BigEndian(datalength);
			System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
			currentIndex = currentIndex + 4;
			
			System.arraycopy(sendfdidbytes, 0, requestdata, currentIndex, sendfdidbytes.length);
			currentIndex = currentIndex + sendfdidbytes.length;
		}
		else
		{
			// The skipped 4 bytes keep the zeros from new byte[], so the userkey slot reads as a
			// zero-length field.
			currentIndex = currentIndex + 4;
		}
		
		datalength = SocketUtils.int2bytes(appkeybytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(appkeybytes, 0, requestdata, currentIndex, appkeybytes.length);
		currentIndex = currentIndex + appkeybytes.length;
		
		datalength = SocketUtils.int2bytes(fileTypebytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileTypebytes, 0, requestdata, currentIndex, fileTypebytes.length);
		currentIndex = currentIndex + fileTypebytes.length;
		
		datalength = SocketUtils.int2bytes(fileSizebytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileSizebytes, 0, requestdata, currentIndex, fileSizebytes.length);
		currentIndex = currentIndex + fileSizebytes.length;
		
		datalength = SocketUtils.int2bytes(fileHashbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileHashbytes, 0, requestdata, currentIndex, fileHashbytes.length);
		currentIndex = currentIndex + fileHashbytes.length;
		
		datalength = SocketUtils.int2bytes(fileNamebytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileNamebytes, 0, requestdata, currentIndex, fileNamebytes.length);
		currentIndex = currentIndex + fileNamebytes.length;
		
		datalength = SocketUtils.int2bytes(networktypebytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(networktypebytes, 0, requestdata, currentIndex, networktypebytes.length);
		currentIndex = currentIndex + networktypebytes.length;
		
		// The body is wrapped by SocketUtils.packetData with the normal packet type and the fixed
		// name string; block packets in doUploadFile use the same wrapping.
		mRequestUploadFileData = SocketUtils.packetData(SocketUtils.PACKAGETYPE_NORMAL, requestdata, "api.file.upload.example");
	}
	
	/** Reads the next block of the file from the server's offset; a read error fails the upload. */
	private void readUploadBlock(byte[] aBlock) {
		// A new RandomAccessFile is opened for each block and always closed in finally, so no
		// handle outlives a block.
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(new File(mUploadFilePath), "r");
			// Seeks to the offset the server confirmed, so a resumed upload continues from the
			// server's position rather than from zero.
			reader.seek(mFileOffsetInServer);
			reader.read(aBlock);
		} catch(Exception e) {
			e.printStackTrace();
			// Wrapping the failure in a RuntimeException lets it escape to doUploadFile's catch
			// block, which reports OnError or OnCancel.
			throw new RuntimeException(e);
		} finally {
			PublicFunction.closeQuietly(reader);
		}
	}

	/*
	 * 文件传输接口(循环直到文件传送完毕 或者异常断开连接) 
	 * 格式为：长度|元数据|长度|元数据|...  长度为4个字节，按大端序传输
	 * */
	private byte[] uploadFileData() {
		//上传大小
		int nouploadsize = (int)(mUploadFileSize - mFileOffsetInServer);
		// Block length is the smaller of the remaining bytes and the server's block size; for
		// example, size 10000, offset 8192 and block size 4096 give 1808.
		int uploadsize = (nouploadsize < mFileUploadBlockSize) ? nouploadsize : mFileUploadBlockSize;
		byte[] uploadblock = new byte[uploadsize];
		readUploadBlock(uploadblock);
		
		byte[] actionbytes = mUploadAction.getBytes();
		byte[] sendfdidbytes = null;
		if(mUserkey != null)
			sendfdidbytes = mUserkey.getBytes();
		byte[] appkeybytes = mAppKey.getBytes();
		byte[] fileIdbytes = mFileIdInServer.getBytes();
		byte[] fileSizebytes = String.valueOf(mUploadFileSize).getBytes();
		byte[] fileBlockbytes = String.valueOf(uploadsize).getBytes();
		byte[] fileoffsetbytes = String.valueOf(mFileOffsetInServer).getBytes();
		// The EOF flag is "1" only when the remaining bytes are strictly fewer than one block:
		// 1808 < 4096 gives 1, while exactly 4096 remaining gives 0.
		byte[] EOFbytes = String.valueOf((nouploadsize < mFileUploadBlockSize ? 1 : 0)).getBytes();
		
		// Nine length-prefixed fields, hence 9 * 4; the raw file block counts as one of them.
		int length = actionbytes.length + 9 * 4;
		if(sendfdidbytes != null)
			length = length + sendfdidbytes.length;
		length = length + appkeybytes.length;
		length = length + fileIdbytes.length;
		length = length + fileSizebytes.length;
		length = length + fileBlockbytes.length;
		length = length + fileoffsetbytes.length;
		length = length + EOFbytes.length;
		length = length + uploadblock.length;
		
		byte[] requestdata = new byte[length];
		int currentIndex = 0;
		byte[] datalength = SocketUtils.int2bytes(actionbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(actionbytes, 0, requestdata, currentIndex, actionbytes.length);
		currentIndex = currentIndex + actionbytes.length;
		
		//userkey，为空时只留出长度的位置
		if(sendfdidbytes != null)
		{
			datalength = SocketUtils.int2bytes(sendfdidbytes.length);
			datalength = SocketUtils.LitteEndian_BigEndian(datalength);
			System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
			currentIndex = currentIndex + 4;
			System.arraycopy(sendfdidbytes, 0, requestdata, currentIndex, sendfdidbytes.length);
			currentIndex = currentIndex + sendfdidbytes.length;
		}
		else
		{
			currentIndex = currentIndex + 4;
		}
		
		datalength = SocketUtils.int2bytes(appkeybytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(appkeybytes, 0, requestdata, currentIndex, appkeybytes.length);
		currentIndex = currentIndex + appkeybytes.length;
		
		datalength = SocketUtils.int2bytes(fileIdbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileIdbytes, 0, requestdata, currentIndex, fileIdbytes.length);
		currentIndex = currentIndex + fileIdbytes.length;
		
		datalength = SocketUtils.int2bytes(fileSizebytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileSizebytes, 0, requestdata, currentIndex, fileSizebytes.length);
		currentIndex = currentIndex + fileSizebytes.length;
		
		datalength = SocketUtils.int2bytes(fileBlockbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileBlockbytes, 0, requestdata, currentIndex, fileBlockbytes.length);
		currentIndex = currentIndex + fileBlockbytes.length;
		
		datalength = SocketUtils.int2bytes(fileoffsetbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileoffsetbytes, 0, requestdata, currentIndex, fileoffsetbytes.length);
		currentIndex = currentIndex + fileoffsetbytes.length;
		
		// The file block goes after the offset and before the EOF flag, length-prefixed like the
		// text fields.
		datalength = SocketUtils.int2bytes(uploadblock.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(uploadblock, 0, requestdata, currentIndex, uploadblock.length);
		currentIndex = currentIndex + uploadblock.length;
		
		datalength = SocketUtils.int2bytes(EOFbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(EOFbytes, 0, requestdata, currentIndex, EOFbytes.length);
		currentIndex = currentIndex + EOFbytes.length;
		
		return requestdata;
	}
	
	/**
	 * Uses the same layout as uploadFileData plus a time-length field after the file size, giving
	 * ten prefixed fields (10 * 4).
	 */
	private byte[] uploadVoiceFileData() {
		int nouploadsize = (int)(mUploadFileSize - mFileOffsetInServer);
		boolean isEndofFile = (nouploadsize < mFileUploadBlockSize ? true : false);
		int uploadsize = (nouploadsize < mFileUploadBlockSize) ? nouploadsize : mFileUploadBlockSize;
		byte[] uploadblock = new byte[uploadsize];
		readUploadBlock(uploadblock);
		
		int tmpFileSize = mUploadFileSize;
		int tmpTimeLength = mTimeLength;
		
		//只有最后一块才带上文件大小和时长
		if(!isEndofFile) {
			// Non-final blocks send the text "-1" in both fields rather than omitting them, so the
			// field count stays at ten.
			tmpFileSize = -1;
			tmpTimeLength = -1;
		}
		
		byte[] actionbytes = mUploadAction.getBytes();
		byte[] sendfdidbytes = null;
		if(mUserkey != null)
			sendfdidbytes = mUserkey.getBytes();
		byte[] appkeybytes = mAppKey.getBytes();
		byte[] fileIdbytes = mFileIdInServer.getBytes();
		byte[] fileSizebytes = String.valueOf(tmpFileSize).getBytes();
		byte[] fileBlockbytes = String.valueOf(uploadsize).getBytes();
		byte[] fileoffsetbytes = String.valueOf(mFileOffsetInServer).getBytes();
		byte[] EOFbytes = String.valueOf((nouploadsize < mFileUploadBlockSize ? 1 : 0)).getBytes();
		byte[] timeLengthbytes = String.valueOf(tmpTimeLength).getBytes();
		
		int length = actionbytes.length + 10 * 4;
		if(sendfdidbytes != null)
			length = length + sendfdidbytes.length;
		length = length + appkeybytes.length;
		length = length + fileIdbytes.length;
		length = length + fileSizebytes.length;
		length = length + fileBlockbytes.length;
		length = length + fileoffsetbytes.length;
		length = length + EOFbytes.length;
		length = length + uploadblock.length;
		length = length + timeLengthbytes.length;
		
		byte[] requestdata = new byte[length];
		int currentIndex = 0;
		byte[] datalength = SocketUtils.int2bytes(actionbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(actionbytes, 0, requestdata, currentIndex, actionbytes.length);
		currentIndex = currentIndex + actionbytes.length;
		
		if(sendfdidbytes != null)
		{
			datalength = SocketUtils.int2bytes(sendfdidbytes.length);
			datalength = SocketUtils.LitteEndian_BigEndian(datalength);
			System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
			currentIndex = currentIndex + 4;
			System.arraycopy(sendfdidbytes, 0, requestdata, currentIndex, sendfdidbytes.length);
			currentIndex = currentIndex + sendfdidbytes.length;
		}
		else
		{
			currentIndex = currentIndex + 4;
		}
		
		datalength = SocketUtils.int2bytes(appkeybytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(appkeybytes, 0, requestdata, currentIndex, appkeybytes.length);
		currentIndex = currentIndex + appkeybytes.length;
		
		datalength = SocketUtils.int2bytes(fileIdbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileIdbytes, 0, requestdata, currentIndex, fileIdbytes.length);
		currentIndex = currentIndex + fileIdbytes.length;
		
		datalength = SocketUtils.int2bytes(fileSizebytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileSizebytes, 0, requestdata, currentIndex, fileSizebytes.length);
		currentIndex = currentIndex + fileSizebytes.length;
		
		// The time length sits between the file size and the block length; this is the only
		// ordering difference from uploadFileData.
		datalength = SocketUtils.int2bytes(timeLengthbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(timeLengthbytes, 0, requestdata, currentIndex, timeLengthbytes.length);
		currentIndex = currentIndex + timeLengthbytes.length;
		
		datalength = SocketUtils.int2bytes(fileBlockbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileBlockbytes, 0, requestdata, currentIndex, fileBlockbytes.length);
		currentIndex = currentIndex + fileBlockbytes.length;
		
		datalength = SocketUtils.int2bytes(fileoffsetbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(fileoffsetbytes, 0, requestdata, currentIndex, fileoffsetbytes.length);
		currentIndex = currentIndex + fileoffsetbytes.length;
		
		datalength = SocketUtils.int2bytes(uploadblock.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(uploadblock, 0, requestdata, currentIndex, uploadblock.length);
		currentIndex = currentIndex + uploadblock.length;
		
		datalength = SocketUtils.int2bytes(EOFbytes.length);
		datalength = SocketUtils.LitteEndian_BigEndian(datalength);
		System.arraycopy(datalength, 0, requestdata, currentIndex, 4);
		currentIndex = currentIndex + 4;
		System.arraycopy(EOFbytes, 0, requestdata, currentIndex, EOFbytes.length);
		currentIndex = currentIndex + EOFbytes.length;
		
		return requestdata;
	}
	
	/**
	 * Blocking upload driver that runs the request phase and then the block phase on the connected
	 * socket. It returns true once the server reports the file complete.
	 */
	public boolean doUploadFile() {
		boolean ret = false;
		boolean uploadfinish = false;
		int requestcount = 0;
		// Counts consecutive block replies whose offset did not move; it is reset whenever the
		// offset advances.
		int uploadfileerrortrycount = 0;
		
		while(!uploadfinish) {
			
			if(mHaveRequestUploadFile != 1) {
				mHaveRequestUploadFile = requestUploadFile();
				requestcount++;
				// The give-up check runs only when the counter equals exactly 3, on the third
				// request attempt.
				if(requestcount == 3 && mHaveRequestUploadFile != 1 && mHaveRequestUploadFile != 2) {
					if(mUploadFileSocketListener != null) {
						mUploadFileSocketListener.OnError(UPLOADFILECODE.ERROR_FAIL,mUploadFilePath);
						mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
					}
					uploadfinish = true;
				}
				if(mHaveRequestUploadFile == 1) {
					BFLOG.e(TAG, "OnStart");
					
					if(mUploadFileSocketListener != null) {
						mUploadFileSocketListener.OnStart(mUploadFilePath);
					}
				} else if(mHaveRequestUploadFile == 2) {
					// Status 2 with the full size stored means the server already has the file;
					// mImageServerID was filled by requestUploadFile from that same reply.
					if(mFileOffsetInServer == mUploadFileSize) {
						
						if(mUploadFileSocketListener != null) {
							mUploadFileSocketListener.OnFinish(mUploadFilePath, mImageServerID);
						}
						BFLOG.e(TAG, "response imageid:" + mImageServerID);
						uploadfinish = true;
						ret = true;
					} else {
						// The server holds a partial file, so switch to block mode and resume from
						// the offset requestUploadFile stored.
						mHaveRequestUploadFile = 1;
						if(mUploadFileSocketListener != null) {
							mUploadFileSocketListener.OnStart(mUploadFilePath);
						}
					}
					
				}
			} else {
				byte[] responsedata = null;
				InputStream tinstream = null;
				OutputStream outstream = null;
				String resultimageid = null;

				try {
					while (true){

						byte[] requestdata;
						// Only the action "audio::up" uses the layout with the time-length field.
						if(mUploadAction.equals("audio::up")) {
							requestdata = uploadVoiceFileData();
						} else {
							requestdata = uploadFileData();
						}
						byte[] filedatabyte = SocketUtils.packetData(SocketUtils.PACKAGETYPE_NORMAL, requestdata, "api.file.upload.example");
						BFLOG.e(TAG, "do have upload size:"+mFileOffsetInServer);
						// Streams are fetched from the current socket on every pass, so a socket
						// closed by cancel() makes this call or the following write or read throw
						// into the catch below.
						tinstream = client.getInputStream();
						outstream = client.getOutputStream();
						
						outstream.write(filedatabyte);
						outstream.flush();
						
						
						
						responsedata = SocketUtils.unpackResponseData(tinstream);
						BFLOG.e(TAG, "responsedata size:"+(responsedata != null ? responsedata.length : 0));
						
						// A null reply, or one with a different action, changes nothing, so the
						// loop resends a block for the same offset.
						if (responsedata != null)
						{
							int currentIndex = 0;						
							int actionlength = SocketUtils.getInt(responsedata, currentIndex);
							currentIndex += 4;
							String action = SocketUtils.getString(responsedata, currentIndex, actionlength);
							currentIndex += actionlength;
							
							if(action != null && action.equals(mUploadAction))
							{	
								int responsecodelength = SocketUtils.getInt(responsedata, currentIndex);
								currentIndex += 4;
								String responsecode = SocketUtils.getString(responsedata, currentIndex, responsecodelength);
								currentIndex += responsecodelength;
								
								// Code "1" means success. The remaining fields are read in fixed
								// order: description (skipped), file id, new offset, next block
								// size, finish flag and, for media actions, the result id.
								if(responsecode.equals("1"))
								{
										 		
						 			//跳过描述信息
						 			int descstrlength = SocketUtils.getInt(responsedata, currentIndex);
						 			currentIndex += 4;
						            currentIndex += descstrlength;
						            
							  		int serveridlength = SocketUtils.getInt(responsedata, currentIndex);
						 	    	currentIndex += 4;
						 	    	mFileIdInServer = SocketUtils.getString(responsedata, currentIndex, serveridlength);
						 	    	currentIndex += serveridlength;
						 	    	
						 	   	    int fileoffsetlength = SocketUtils.getInt(responsedata, currentIndex);
						 	   	    currentIndex += 4;
						 	   		String fileoffset = SocketUtils.getString(responsedata, currentIndex, fileoffsetlength);
						 	   		currentIndex += fileoffsetlength;
						 	   		 
						 	   		int uploadblocklength = SocketUtils.getInt(responsedata, currentIndex);
						 	   		currentIndex += 4;
						 	   		String nextuploadblock = SocketUtils.getString(responsedata, currentIndex, uploadblocklength);
						 	   		currentIndex += uploadblocklength;
						 	   		mFileUploadBlockSize = Integer.valueOf(nextuploadblock);
						 	   		 
						 	   		// Integer.valueOf throws NumberFormatException on non-numeric
						 	   		// text, which lands in the catch below as ERROR_FAIL.
						 	   		int tmpoffset = Integer.valueOf(fileoffset);
							 	   	// An unchanged offset counts as a failed block; for example,
							 	   	// three replies in a row at offset 4096 raise the counter to
							 	   	// 3, which exceeds 2 and ends the upload.
							 	   	if (mFileOffsetInServer == tmpoffset)
							 	   	{
							 	   		//上传文件失败计数
							 	   		uploadfileerrortrycount++;
						 	   		}
							 	   	else
							 	   	{
							 	   		uploadfileerrortrycount = 0;
						 	   		}
							 	   		
							 	   	 if (uploadfileerrortrycount > 2)
						 	    	{
						 	    		if(mUploadFileSocketListener != null) {
						 	    			mUploadFileSocketListener.OnError(UPLOADFILECODE.ERROR_FAIL,mUploadFilePath);
											mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
										}
						 	    		BFLOG.e(TAG, "uploadfile offset error");
						 	    		return ret;
						 	    	}
						 	    	// The offset advances only to the server's value, never by the
						 	    	// length sent locally.
						 	    	mFileOffsetInServer = tmpoffset;
							 	   	if(mUploadFileSocketListener != null) {
							 	   		// The percentage uses the declared size: offset 4096 of
							 	   		// 10000 gives 40.96.
							 	   		float percent = mFileOffsetInServer * 100.0f / mUploadFileSize;
							 	   		mUploadFileSocketListener.OnUploadPercentage(mUploadFilePath,percent);
						 	    	}
						 	    	
						 	    	
						 	    	 int isfinishlength = SocketUtils.getInt(responsedata, currentIndex);
						 	    	 currentIndex += 4;
						 	    	 String isfinish = SocketUtils.getString(responsedata, currentIndex, isfinishlength);
						 	    	 currentIndex += isfinishlength;
						 	    	 
						 	    	 //未完成则继续上传下一块
						 	    	 if (isfinish == null || !isfinish.equals("1"))
								 	 {
						 	    		 continue;
						 	    	 }
					 				// Only these four actions carry a result id after the finish
					 				// flag; other actions finish with a null id.
					 				if(mUploadAction.equals("image::up") || mUploadAction.equals("imfile::up") ||
					 						mUploadAction.equals("audio::up") ||
					 						mUploadAction.equals("video::up")) {
						 				int imageidlength = SocketUtils.getInt(responsedata, currentIndex);
						 				currentIndex += 4;
						 				resultimageid = SocketUtils.getString(responsedata, currentIndex, imageidlength);
						 				currentIndex += imageidlength;
					 				}
						 						
					 	    		ret = true;
						 	 			
						 	 		 }
						 	 		else 
						 	 		{
						 	 			
						 	 			// Any code other than "1" is mapped here and ends the
						 	 			// upload with ret still false; unknown codes stay
						 	 			// ERROR_FAIL.
						 	 			UPLOADFILECODE t = UPLOADFILECODE.ERROR_FAIL;
						 	 			
						 	 			if(responsecode.equals("0")) {
						 	 				t = UPLOADFILECODE.ERROR_SYSTEM;
						 	 			} else if(responsecode.equals("2")) {
						 	 				t = UPLOADFILECODE.ERROR_PARAM;
						 	 			} else if(responsecode.equals("3")) {
						 	 				t = UPLOADFILECODE.ERROR_FILE_TOO_LARGE;
						 	 			} else if(responsecode.equals("4")) {
						 	 				t = UPLOADFILECODE.ERROR_USERKEY;
						 	 			} else if(responsecode.equals("5")) {
						 	 				t = UPLOADFILECODE.ERROR_FAIL;
						 	 			} else if(responsecode.equals("6")) {
						 	 				t = UPLOADFILECODE.ERROR_FILE_ID_NULL;
						 	 			} else if(responsecode.equals("7")) {
						 	 				t = UPLOADFILECODE.ERROR_FILE_TYPE_ERROR;
						 	 			} else if(responsecode.equals("8")) {
						 	 				t = UPLOADFILECODE.ERROR_FILE_COUNT_MAX;
						 	 			}
						 	 			
						 	 			if(mUploadFileSocketListener != null) {
						 	 				mUploadFileSocketListener.OnError(t,mUploadFilePath);
						 	 				mUPLOADFILECODE = t;
						 	 			}
										BFLOG.e(TAG, "responsecode:" + responsecode);
										return ret;
					 	 		 	}
							 	    	
							
									// Reached only after a "1" reply whose finish flag is "1";
									// setting uploadfinish here also stops the outer loop after
									// the break.
									uploadfinish = true;
									if(mUploadAction.equals("image::up") || mUploadAction.equals("imfile::up") ||
										mUploadAction.equals("audio::up") || mUploadAction.equals("video::up")) {
										// Media actions need a non-empty result id; a finished
										// upload without one is reported through OnError as
										// ERROR_FAIL.
										if(resultimageid != null && resultimageid.length() > 0) {
											
											mImageServerID = resultimageid;
											if(mUploadFileSocketListener != null) {
												mUploadFileSocketListener.OnFinish(mUploadFilePath, resultimageid);
											}
											BFLOG.e(TAG, "OnFinish:" + resultimageid);
											ret = true;
											break;
										} else {
											
											if(mUploadFileSocketListener != null) {
												mUploadFileSocketListener.OnError(UPLOADFILECODE.ERROR_FAIL,mUploadFilePath);
												mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
											}
											BFLOG.e(TAG, "OnError");
											break;
										}
									} else {
										mImageServerID = resultimageid;
										if(mUploadFileSocketListener != null) {
											mUploadFileSocketListener.OnFinish(mUploadFilePath, resultimageid);
										}
										BFLOG.e(TAG, "OnFinish:" + resultimageid);
										ret = true;
										break;
									}
							}
						}
						
					}
				} catch (Exception e) {
					// Socket, parse and file-read failures all arrive here; mCancelUpload decides
					// whether the caller sees OnCancel or OnError.
					if(mUploadFileSocketListener != null) {
						if(mCancelUpload == true)
							mUploadFileSocketListener.OnCancel(mUploadFilePath);
						else {
							mUploadFileSocketListener.OnError(UPLOADFILECODE.ERROR_FAIL,mUploadFilePath);
							mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
						}
					}
					BFLOG.e(TAG, "OnError:" + e.toString());
					// Ends the outer loop as well, so a failed block phase is not retried by this
					// method.
					uploadfinish = true;
					e.printStackTrace();
				}
			}
		}
		BFLOG.e(TAG, "do upload file:" + ret);
		return ret;
	}
	
	public String getImageID() {
		return mImageServerID;
	}
	
	/**
	 * Null until an error is recorded; cancel() sets ERROR_FAIL even if no callback fired.
	 */
	public UPLOADFILECODE getErrorCode() {
		return mUPLOADFILECODE;
	}
	
	/*
	 * 断点上传：（上传请求）
	*/
	private int requestUploadFile() {
		// Clearing these here means getErrorCode and getImageID reflect only the current attempt.
		mUPLOADFILECODE = null;
		mImageServerID = null;
		// The return value stays 0 when the send fails, the reply is null, carries another action
		// or has a code other than "1"; only a parsed status field replaces it.
		int ret = 0;
		byte[] responsedata = null;
		
		InputStream tinstream = null;
		OutputStream outstream = null;
		try {
			
			tinstream = client.getInputStream();
			outstream = client.getOutputStream();
			
			// Sends the bytes built by setUploadFileConfig; if stop() has cleared them, write
			// throws and the call returns 0.
			outstream.write(mRequestUploadFileData);
			outstream.flush();
			
			responsedata = SocketUtils.unpackResponseData(tinstream);
			
			if (responsedata != null)
			{
				int currentIndex = 0;						
				int actionlength = SocketUtils.getInt(responsedata, currentIndex);
				currentIndex += 4;
				String action = SocketUtils.getString(responsedata, currentIndex, actionlength);
				currentIndex += actionlength;
				
				if(action != null && action.equals(mRequestAction))
				{	
					int responsecodelength = SocketUtils.getInt(responsedata, currentIndex);
					currentIndex += 4;
					String responsecode = SocketUtils.getString(responsedata, currentIndex, responsecodelength);
					currentIndex += responsecodelength;
					
					if(responsecode.equals("1"))
					{
						//跳过描述信息
						int descstrlength = SocketUtils.getInt(responsedata, currentIndex);
				 		currentIndex += 4;
			            currentIndex += descstrlength;
			            
				  		int serveridlength = SocketUtils.getInt(responsedata, currentIndex);
			 	    	currentIndex += 4;
			 	    	mFileIdInServer = SocketUtils.getString(responsedata, currentIndex, serveridlength);
			 	    	currentIndex += serveridlength;
			 	    	
			 	   	    int filestatuslength = SocketUtils.getInt(responsedata, currentIndex);
			 	   	    currentIndex += 4;
			 	   		String filestatus = SocketUtils.getString(responsedata, currentIndex, filestatuslength);
			 	   		currentIndex += filestatuslength;
			 	   		// The status becomes the return value, which doUploadFile compares with 1
			 	   		// and 2.
			 	   		ret = Integer.valueOf(filestatus);
			 	   		
			 	   		int fileoffsetlength = SocketUtils.getInt(responsedata, currentIndex);
			 	   		currentIndex += 4;
			 	   		String fileoffset = SocketUtils.getString(responsedata, currentIndex, fileoffsetlength);
			 	   		currentIndex += fileoffsetlength;
			 	   		 
			 	   		int uploadblocklength = SocketUtils.getInt(responsedata, currentIndex);
			 	   		currentIndex += 4;
			 	   		String uploadblock = SocketUtils.getString(responsedata, currentIndex, uploadblocklength);
			 	   		currentIndex += uploadblocklength;
			 	   		mFileUploadBlockSize = Integer.valueOf(uploadblock);
			 	   		 
			 	   		// Offset and block size are stored before doUploadFile decides what to do,
			 	   		// so a status-2 resume starts from this offset.
			 	   		mFileOffsetInServer = Integer.valueOf(fileoffset).intValue();
			 	   		 
			 	   		// Only a complete file carries the result id after the block-size field.
			 	   		if(ret == 2 && mFileOffsetInServer == mUploadFileSize) {
			 	   			
			 	   			int imageidlength = SocketUtils.getInt(responsedata, currentIndex);
			 	   			currentIndex += 4;
			 	   			String resultimageid = SocketUtils.getString(responsedata, currentIndex, imageidlength);
			 	   			currentIndex += imageidlength;
			 	   			
			 	   			mImageServerID = resultimageid;
			 	   		}
			 	   	
					} 	
				}
			}
		} catch (Exception e) {
			BFLOG.e(TAG, "requestUploadFile>" + e.toString());
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			BFLOG.e(TAG, "requestUploadFile>" + e.toString());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Closing the socket makes a blocked send or read in doUploadFile throw; the flag is set
	 * before stop() so that exception is reported as OnCancel.
	 */
	public void cancel() {
		mCancelUpload = true;
		stop();
		mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
	}
	
	/**
	 * Closes both streams and the socket; client becomes null only if all three closes succeed,
	 * while the request bytes are dropped either way.
	 */
	public void stop() {
		BFLOG.e(TAG, "mUploadFilePath - STOP");
		if(client != null) {
			try {
				
				InputStream   client_input = client.getInputStream();
				OutputStream client_output = client.getOutputStream();
				
				client_input.close();
				client_output.close();
				client.close();
				
				client = null;
			} catch (IOException e) {
				BFLOG.e(TAG, "STOP Error>>>" + e.toString());
				e.printStackTrace();
			}
		}
		
		if(mRequestUploadFileData != null) {
			mRequestUploadFileData = null;
		}
	}
	
	/**
	 * The listener may be null; every callback site checks for that, but error codes paired with
	 * OnError are then not recorded.
	 */
	public void SetOnUploadCallback(UploadFileSocketListener aUploadFileSocketListener) {
		mUploadFileSocketListener = aUploadFileSocketListener;
	}
}
