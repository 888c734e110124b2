/*
 * Uploads a file to a server over one TCP socket in resumable blocks, using a field protocol in
 * which every field carries a length prefix and each packet is wrapped by SocketUtils. Callers
 * must call Connect first, then setUploadFileConfig, then doUploadFile, because Connect runs
 * stop(), which discards any prepared request packet. doUploadFile drives a small state machine:
 * requestUploadFile sends the prepared request and stores the server's file ID, resume offset and
 * block size in fields. The block loop then builds each packet with uploadFileData from those
 * fields and applies the new offset and block size from every reply. Progress and outcome go to
 * the registered listener, and the last error code and the returned image ID are kept for the
 * getters.
 */
package com.vellania.network.socket;

import com.vellania.util.BFLOG;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Holds all per-upload state in instance fields, so one instance runs one upload at a time;
 * cancel() closes the socket under a running upload.
 */
public class UploadContactsSocket {
	private static final String TAG = "UploadContactsSocket";
	
	/**
	 * Created by Connect and set to null by stop() when closing succeeds; every send and receive
	 * goes through it, so calling the upload methods before Connect throws a NullPointerException.
	 */
	private Socket client;
	private String mFileServerSite = null;
	private int	   mFileServerPort = 0;
	
	private UploadContactsSocketListener mUploadFileSocketListener = null;
	
	//请求上传文件包数据
	private byte[] mRequestUploadFileData = null;
	/**
	 * doUploadFile treats every value other than 1 as needing another upload request;
	 * setUploadFileConfig resets it to -1, so each new upload starts with a request.
	 */
	private int mHaveRequestUploadFile = -1; //0:不能上传 1:可以上传 2:已经上传过 默认为-1
	private String mUploadFilePath = null; //上传文件
	private int mUploadFileSize = 0;  //上传文件总长度 
	
	/**
	 * Set from both the request reply and each block reply, and sent back in every block packet; a
	 * null value makes uploadFileData throw when it encodes the ID.
	 */
	private String mFileIdInServer = null; //服务器FILE ID
	
	/**
	 * Position the next block is read from; it only comes from server replies, and uploadFileData
	 * rejects values below 0 or above the file size.
	 */
	private long mFileOffsetInServer = 0;  //服务器端FILE OFFSET
	
	/**
	 * Block size chosen by the server; the last block can be smaller, because uploadFileData caps
	 * it at the bytes remaining.
	 */
	private int mFileUploadBlockSize = 0; //当前上传包的大小
	private String mUserkey = null;
	private String mAppKey = null; 
	/**
	 * Set by cancel() and cleared by setUploadFileConfig; doUploadFile's catch block reads it.
	 */
	private boolean mCancelUpload = false;
	public int trytimes = 0;  // 尝试次数
	public int serveroffset = 0;
 
	private String mUploadAction = null;
	private String mRequestAction = null;
	private String mNetworkType = null;
	
	private String mImageServerID = null;//返回客户端图片ID 
	
	/**
	 * doUploadFile maps server codes 0 and 2 to 8 onto these values, and any other non-success
	 * code onto ERROR_FAIL.
	 */
	public enum UPLOADFILECODE{SUCCESS,ERROR_SYSTEM,ERROR_PARAM,ERROR_FILE_TOO_LARGE,ERROR_USERKEY,ERROR_FAIL,ERROR_FILE_ID_NULL,ERROR_FILE_TYPE_ERROR,ERROR_FILE_COUNT_MAX}
	private UPLOADFILECODE mUPLOADFILECODE = null;//错误码
		
	public UploadContactsSocket()
	{
		trytimes = 0;
		serveroffset = 0;
	}
	
	/**
	 * Closes any previous socket through stop(), then opens a new socket with a 15-second connect
	 * timeout. Returns true only when connect() returns without throwing; any exception is printed
	 * and yields false, leaving client as an unconnected socket.
	 */
	public boolean Connect(String aFileServerSite,int aFileServerPort)
	{
		boolean ret = false;
		mFileServerSite = aFileServerSite;
		mFileServerPort = aFileServerPort;		
		// This clears mRequestUploadFileData, so setUploadFileConfig has to run after Connect, not
		// before.
		stop();		
		
		try {
				client = new Socket();
				client.connect(new InetSocketAddress(mFileServerSite,mFileServerPort), 15000);
				
				// connect() either succeeds or throws, so this check only decides whether to log.
				if (client.isConnected()) {
					BFLOG.e(TAG, "UploadFileClient is created! site:" + mFileServerSite + " port:" + mFileServerPort );
				}
			ret = true;		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;		
	}
	
	/**
	 * 设置上传文件参数，组装上传请求数据包
	 */
	public void setUploadFileConfig(String aFilePath,String aUserID,String aAppKey,String aFileType,int aFileSize,String aFileHash,String aFileName,String aNetworkType,int type,String aRequestAction,String aUploadAction)
	{
		// Resets per-upload state, then serializes the request fields in a fixed order, each as a
		// 4-byte length prefix from SocketUtils followed by the field's bytes; a 5-byte user ID,
		// for example, takes 4 + 5 = 9 bytes. The server parses by position, so the order here and
		// the length sum below must change together.
		mCancelUpload = false;
		mUserkey = aUserID;
		mAppKey = aAppKey;
		
		mHaveRequestUploadFile = -1;
		mUploadFilePath = aFilePath;
		
		mUploadFileSize = aFileSize;
 
		mUploadAction = aUploadAction;
		mRequestAction = aRequestAction;
		mNetworkType = aNetworkType;
		
		// getBytes() uses the platform default charset, so lengths are byte counts, not character
		// counts; a null string argument throws here.
		byte[] actionbytes = aRequestAction.getBytes();
		byte[] sendfdidbytes = aUserID.getBytes();
		byte[] appkeybytes = aAppKey.getBytes();
		byte[] fileTypebytes = aFileType.getBytes();
		byte[] fileSizebytes = String.valueOf(aFileSize).getBytes();
		byte[] fileHashbytes = aFileHash.getBytes();
		byte[] fileNamebytes = aFileName.getBytes();
		// String.valueOf turns a null network type into the text "null" rather than failing.
		byte[] networktypebytes = String.valueOf(mNetworkType).getBytes();
		byte[] fromtypebytes = String.valueOf(type).getBytes();
		// Fixed version value sent as text, appended after all other fields.
		byte[] serverversionbytes = String.valueOf("58").getBytes();

 
		// The total is the sum of every prefix and payload; it must match the copies below
		// exactly, or an arraycopy goes out of bounds.
		int length = 4 + actionbytes.length + 4 + sendfdidbytes.length + 4 + appkeybytes.length + 4 + fileTypebytes.length + 4 + fileSizebytes.length + 4 + fileHashbytes.length + 4 + fileNamebytes.length + 4 + networktypebytes.length + 4 + fromtypebytes.length;
		// The comparison is between two equal literals, so it is always true and the version field
		// is always included.
		if("v4".equals("v4"))
		{
			length += 4 + serverversionbytes.length;  
		}
		
		byte[] requestdata = new byte[length];
		
		int offset = 0;
		
		byte[] datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(actionbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(actionbytes, 0, requestdata, offset, actionbytes.length);
		
		// Gives the same value as adding the action length to offset; later fields advance offset
		// step by step instead.
		offset = 4 + actionbytes.length;
		datalength =  SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(sendfdidbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(sendfdidbytes, 0, requestdata, offset, sendfdidbytes.length);
		offset += sendfdidbytes.length;
		
		datalength =  SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(appkeybytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(appkeybytes, 0, requestdata, offset, appkeybytes.length);
		offset += appkeybytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileTypebytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileTypebytes, 0, requestdata, offset, fileTypebytes.length);
		offset += fileTypebytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileSizebytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileSizebytes, 0, requestdata, offset, fileSizebytes.length);
		offset += fileSizebytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileHashbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileHashbytes, 0, requestdata, offset, fileHashbytes.length);
		offset += fileHashbytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileNamebytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileNamebytes, 0, requestdata, offset, fileNamebytes.length);
		offset += fileNamebytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(networktypebytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(networktypebytes, 0, requestdata, offset, networktypebytes.length);
		offset += networktypebytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fromtypebytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fromtypebytes, 0, requestdata, offset, fromtypebytes.length);
		offset += fromtypebytes.length;
		
		if("v4".equals("v4"))
		{
			datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(serverversionbytes.length));
			System.arraycopy(datalength, 0, requestdata, offset, 4);
			offset += 4;
			System.arraycopy(serverversionbytes, 0, requestdata, offset, serverversionbytes.length);
			offset += serverversionbytes.length;
		}
 
		// The finished packet is kept and resent unchanged by each requestUploadFile call, so
		// retries send identical bytes.
		mRequestUploadFileData = SocketUtils.packetData(SocketUtils.PACKAGETYPE_NORMAL, requestdata, "files.example"); 	 
	}

	/**
	 * 读取服务器偏移处的文件块，组装上传数据
	 */
	private byte[]  uploadFileData()
	{		
		// Reads the block at the server's offset and wraps it in an upload packet with the file
		// ID, sizes, offset and an end flag. This check keeps the int cast below in range and
		// prevents a negative array size.
		if(mFileOffsetInServer < 0 || mFileOffsetInServer > mUploadFileSize || mFileUploadBlockSize < 0)
			throw new IllegalStateException("invalid upload offset or block size");
		// Bytes still unsent; for example, size 1000 at offset 800 leaves 200.
		int nouploadsize = (int)(mUploadFileSize - mFileOffsetInServer);
		int uploadsize = 0;		
		// The block is the smaller of what remains and the server's block size: with 200 bytes
		// left and a 256-byte block size, 200 bytes are read.
		if(nouploadsize < mFileUploadBlockSize)
			uploadsize = nouploadsize;
		else
			uploadsize = mFileUploadBlockSize;
			
		byte[] uploadblock = new byte[uploadsize];
		
		try {
			// The file is reopened for every block and closed in finally; readFully throws if the
			// file is now shorter than offset plus block, and that surfaces as
			// IllegalStateException.
			RandomAccessFile reader = new RandomAccessFile(new File(mUploadFilePath), "r");
			try {
			
			reader.seek(mFileOffsetInServer);
			reader.readFully(uploadblock);

			} finally {
			reader.close();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("read upload file failed", e);
		}
		
		byte[] actionbytes = mUploadAction.getBytes();
		byte[] sendfdidbytes = mUserkey.getBytes();
		byte[] appkeybytes = mAppKey.getBytes();
		byte[] fileIdbytes = mFileIdInServer.getBytes();
		byte[] fileSizebytes = String.valueOf(mUploadFileSize).getBytes();
		byte[] fileBlockbytes = String.valueOf(uploadsize).getBytes();
		byte[] fileoffsetbytes = String.valueOf(mFileOffsetInServer).getBytes();
		// The end flag is "1" only when fewer bytes remain than the block size: 200 left with a
		// block of 256 gives "1", but exactly 256 left gives "0".
		byte[] EOFbytes = String.valueOf(nouploadsize < mFileUploadBlockSize ? 1:0).getBytes();
		byte[] networktypebytes = String.valueOf(mNetworkType).getBytes();
		byte[] serverversionbytes = String.valueOf("58").getBytes();
		
		// The field order in the packet differs from this sum, because the block data is written
		// before the end flag; only the total matters here.
		int length = 4 + actionbytes.length + 4 + sendfdidbytes.length + 4 + appkeybytes.length + 4 + fileIdbytes.length + 4 + fileSizebytes.length + 4 + fileBlockbytes.length + 4 + fileoffsetbytes.length + 4 + EOFbytes.length + 4 + uploadblock.length + 4 + networktypebytes.length;
		if("v4".equals("v4"))
		{
			length += 4 + serverversionbytes.length;
		}
		
		int offset = 0;
		
		byte[] requestdata = new byte[length];
		byte[] datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(actionbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(actionbytes, 0, requestdata, offset, actionbytes.length);
		offset = 4 + actionbytes.length;
		datalength =  SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(sendfdidbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(sendfdidbytes, 0, requestdata, offset, sendfdidbytes.length);
		offset += sendfdidbytes.length;
		
		datalength =  SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(appkeybytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(appkeybytes, 0, requestdata, offset, appkeybytes.length);
		offset += appkeybytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileIdbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileIdbytes, 0, requestdata, offset, fileIdbytes.length);
		offset += fileIdbytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileSizebytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileSizebytes, 0, requestdata, offset, fileSizebytes.length);
		offset += fileSizebytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileBlockbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileBlockbytes, 0, requestdata, offset, fileBlockbytes.length);
		offset += fileBlockbytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(fileoffsetbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(fileoffsetbytes, 0, requestdata, offset, fileoffsetbytes.length);
		offset += fileoffsetbytes.length;
		
		// The raw file bytes travel as a field with a length prefix, like the text fields.
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(uploadblock.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(uploadblock, 0, requestdata, offset, uploadblock.length);
		offset += uploadblock.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(EOFbytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(EOFbytes, 0, requestdata, offset, EOFbytes.length);
		offset += EOFbytes.length;
		
		datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(networktypebytes.length));
		System.arraycopy(datalength, 0, requestdata, offset, 4);
		offset += 4;
		System.arraycopy(networktypebytes, 0, requestdata, offset, networktypebytes.length);
		offset += networktypebytes.length;
		
		if("v4".equals("v4"))
		{
			datalength = SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(serverversionbytes.length));
			System.arraycopy(datalength, 0, requestdata, offset, 4);
			offset += 4;
			System.arraycopy(serverversionbytes, 0, requestdata, offset, serverversionbytes.length);
			offset += serverversionbytes.length;
		}
		
		return requestdata;		
	}
	
	/**
	 * Runs the whole upload and returns true on success. The outer loop sends the upload request
	 * while the status is not 1, and once it is 1 runs the block loop; callbacks report start,
	 * progress, finish or failure. Connect and setUploadFileConfig must run first.
	 */
	public boolean doUploadFile()
	{	
		boolean ret = false;
		boolean uploadfinish = false;
		
		int requestcount = 0;
		// Counts consecutive block replies whose offset did not advance.
		int uploadfileerrortrycount = 0;
		
		while(!uploadfinish)
		{
			// A status of 0 or -1 sends the request again; status 2 with a partial file is
			// switched to 1 below, so the next pass enters the block loop.
			if(mHaveRequestUploadFile != 1)
			{
				//发起UPLOAD FILE 请求
				mHaveRequestUploadFile = requestUploadFile(); //返回,0 :无法上传，1：上传，2：已经上传过
				
				requestcount += 1;
				// Failure is decided only on the third request: for example, replies of 0, 0, 0
				// end with OnFail, while a 1 or 2 on any pass moves on.
				if(requestcount == 3 && mHaveRequestUploadFile != 1 && mHaveRequestUploadFile != 2)
				{
					if(mUploadFileSocketListener != null)
					{
						mUploadFileSocketListener.OnFail();
						mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
					}
					uploadfinish = true;
				}
				
				if(mHaveRequestUploadFile == 1)
				{
					//执行发送偏移文件数据。
					BFLOG.e(TAG,"OnStart");
					if(mUploadFileSocketListener != null)
						mUploadFileSocketListener.OnStart();
				}
				else if(mHaveRequestUploadFile == 2){
					//已经存在于服务器端，完整时不用再发送文件数据
					if(mFileOffsetInServer == mUploadFileSize)
					{
						// The server already holds the whole file, so no block is sent;
						// mImageServerID stays null on this path because requestUploadFile cleared
						// it.
						if(mUploadFileSocketListener != null)
							mUploadFileSocketListener.OnFinish();
						BFLOG.e(TAG,"response imageid:" + mImageServerID);
						uploadfinish = true;
						ret = true;
					}
					else{
						// A partially stored file resumes from the server's offset through the
						// block loop.
						mHaveRequestUploadFile = 1;
						if(mUploadFileSocketListener != null)
							mUploadFileSocketListener.OnStart();
					}
				}
			}
			else
			{
				//直接发送文件
				InputStream tinstream = null;
				OutputStream outstream = null;
				String resultimageid = null;
				try{
					byte[] requestdata = null;
					byte[] filedatabyte = null;
					while(true)
					{
						// Each pass rebuilds the packet from the current offset and block size,
						// which the previous reply updated.
						requestdata = uploadFileData();
						filedatabyte = SocketUtils.packetData(SocketUtils.PACKAGETYPE_NORMAL, requestdata, "files.example");
						
						BFLOG.e(TAG,"do have upload size:" + mFileOffsetInServer);
						// The streams come from the same socket each time; once cancel() or stop()
						// closes or clears the socket, these calls or the pending read throw into
						// the catch block below.
						tinstream = client.getInputStream();
						outstream = client.getOutputStream();						
						outstream.write(filedatabyte);
						outstream.flush();
						
						
						//接收上传文件返回的处理后数据
						byte[] responsedata = SocketUtils.unpackResponseData(tinstream);
						// A null reply, or a reply for another action, leaves offset and block
						// size unchanged, so the loop sends the same block again.
						if(responsedata != null)
						{
							int responseoffset = 0;
							int actionlength = 0;
							actionlength = SocketUtils.getInt(responsedata,responseoffset);
							responseoffset += 4;
							String action = null;
							action = SocketUtils.getString(responsedata,responseoffset,actionlength);
							responseoffset += actionlength;
							if(action != null && action.equals(mUploadAction))
							{
								int responsecodelength = SocketUtils.getInt(responsedata,responseoffset);
								responseoffset += 4;
								String responsecode = SocketUtils.getString(responsedata,responseoffset,responsecodelength);
								responseoffset += responsecodelength;
								// A success reply carries, in order, a description, file ID, new
								// offset, next block size and finish flag, plus an image ID for
								// image::up; each field has a length prefix.
								if(responsecode.equals("1"))
								{  
									// 跳过描述字段
									int descstrlength = SocketUtils.getInt(responsedata,responseoffset);
									responseoffset += 4;
									responseoffset += descstrlength;
									
									int serveridlength = SocketUtils.getInt(responsedata,responseoffset);
									responseoffset += 4;
									mFileIdInServer = SocketUtils.getString(responsedata,responseoffset,serveridlength);
									responseoffset += serveridlength;
									
									int fileoffsetlength = SocketUtils.getInt(responsedata,responseoffset);
									responseoffset += 4;
									String fileoffset = SocketUtils.getString(responsedata,responseoffset,fileoffsetlength);
									responseoffset += fileoffsetlength;

									int uploadblocklength = SocketUtils.getInt(responsedata,responseoffset);
									responseoffset += 4;
									String nextuploadblock = SocketUtils.getString(responsedata,responseoffset,uploadblocklength);
									responseoffset += uploadblocklength;
									
									// Integer.valueOf throws NumberFormatException on a
									// non-numeric field, which ends the upload through the catch
									// block.
									mFileUploadBlockSize = Integer.valueOf(nextuploadblock);
									int tmpoffset = Integer.valueOf(fileoffset);
									// An offset equal to the one just sent means the block was not
									// accepted; three such replies in a row (counts 1, 2, 3) end
									// the upload as failed, and any advance resets the count.
									if(mFileOffsetInServer == tmpoffset)
									{
										uploadfileerrortrycount += 1;
									}								
									else
									{
										uploadfileerrortrycount = 0;
									}
									
									if(uploadfileerrortrycount > 2) //最多可以接收2次偏移量错误请求
									{
										if(mUploadFileSocketListener != null)
										{
											mUploadFileSocketListener.OnFail();
											mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
										}
										
										BFLOG.e(TAG, "uploadfile offset error");
										return ret;
									}
									
									mFileOffsetInServer = tmpoffset;
									
									if(mUploadFileSocketListener != null)
									{
										// Percent of the file the server holds: offset 512 of 2048
										// gives 25.0.
										float percent = (mFileOffsetInServer * 100.00f)/mUploadFileSize;
										mUploadFileSocketListener.OnUploadPercentage(percent);									
									}

									
									int isfinishlength = SocketUtils.getInt(responsedata,responseoffset);
									responseoffset += 4;
									String isfinish = SocketUtils.getString(responsedata,responseoffset,isfinishlength);
									responseoffset += isfinishlength;
									
									// Any finish value other than "1", including a missing one,
									// sends the next block.
									if(isfinish == null || !isfinish.equals("1"))
									{
										// 未完成，继续上传下一块
										continue;
									}
									
									if(mUploadAction.equals("image::up"))
									{
										int imageidlength = SocketUtils.getInt(responsedata,responseoffset);
										responseoffset += 4;
										resultimageid = SocketUtils.getString(responsedata,responseoffset,imageidlength);
										responseoffset += imageidlength;
									}
									ret = true;
								}
								else
								{
									// Maps the server's code onto UPLOADFILECODE; unknown codes
									// stay ERROR_FAIL. The code is stored only when a listener is
									// registered.
									UPLOADFILECODE t = UPLOADFILECODE.ERROR_FAIL;
									if(responsecode.equals("0"))
									{
										t = UPLOADFILECODE.ERROR_SYSTEM;
									}
									else if(responsecode.equals("2"))
									{
										t = UPLOADFILECODE.ERROR_PARAM;
									}
									else if(responsecode.equals("3"))
									{
										t = UPLOADFILECODE.ERROR_FILE_TOO_LARGE;
									}
									else if(responsecode.equals("4"))
									{
										t = UPLOADFILECODE.ERROR_USERKEY;
									}
									else if(responsecode.equals("5"))
									{
										t = UPLOADFILECODE.ERROR_FAIL;
									}
									else if(responsecode.equals("6"))
									{
										t = UPLOADFILECODE.ERROR_FILE_ID_NULL;
									}
									else if(responsecode.equals("7"))
									{
										t = UPLOADFILECODE.ERROR_FILE_TYPE_ERROR;
									}
									else if(responsecode.equals("8"))
									{
										t = UPLOADFILECODE.ERROR_FILE_COUNT_MAX;
									}
									
									if(mUploadFileSocketListener != null)
									{
										mUploadFileSocketListener.OnFail();
										mUPLOADFILECODE = t;
									}
									BFLOG.e(TAG, "responsecode:" + responsecode);
									// ret is still false here, so the method reports failure.
									return ret;
								}
								// Reached only on a finished success reply; the break below exits
								// the block loop, and uploadfinish exits the outer loop.
								uploadfinish = true;								
								
								if(mUploadAction.equals("image::up"))
								{
									
									// For image::up, OnFinish needs a non-empty image ID; an empty
									// or absent one reports OnFail instead.
									if(resultimageid != null && resultimageid.length() > 0)
									{
										mImageServerID = resultimageid;
										if(mUploadFileSocketListener != null)
											mUploadFileSocketListener.OnFinish();
										BFLOG.e(TAG,"OnFinish:" + resultimageid);
										ret = true;
										break;
									}	
									else
									{
										if(mUploadFileSocketListener != null)
										{
											mUploadFileSocketListener.OnFail();
											mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
										}
										BFLOG.e(TAG,"OnError");										
										break;										
									}
								}
								else{
									// Other actions read no image ID, so resultimageid is null and
									// getImageID returns null afterwards.
									mImageServerID = resultimageid;
									if(mUploadFileSocketListener != null)
										mUploadFileSocketListener.OnFinish();
									BFLOG.e(TAG,"OnFinish:" + resultimageid);
									ret = true;
									break;
								}
							}
						}
					}
				}
				catch(Exception e){
					// Any exception in the block loop, including file read, parse and socket
					// errors, ends the upload; both branches report OnFail, and the error code is
					// set only after cancel().
					if(mUploadFileSocketListener != null)
					{
						if (mCancelUpload)
						{
							mUploadFileSocketListener.OnFail();
							mUPLOADFILECODE = UPLOADFILECODE.ERROR_FAIL;
						}else
							mUploadFileSocketListener.OnFail();
					}
					
					BFLOG.e(TAG,"OnError:" + e.toString());
					uploadfinish = true;
					e.printStackTrace();
				}
			}
		}		
		BFLOG.e(TAG, "do upload file:" + ret);
		return ret;
	}
	
	/**
	 * Non-null only after a finished image::up whose reply carried an ID; each requestUploadFile
	 * call clears it.
	 */
	public String getImageID()
	{
		return mImageServerID;
	}
	
	/**
	 * Null after success and after each requestUploadFile call resets it; failures set it only
	 * when a listener is registered.
	 */
	public UPLOADFILECODE getErrorCode()
	{
		return mUPLOADFILECODE;
	}
	
	/**
	 * 发送文件上传请求数据包
	 * 更新FileId，Offset,Block Size
	 * @return 0:无法上传 1:上传 2:已经上传过
	 */
	public int requestUploadFile()
	{
		// Sends the prepared request and, on a success reply for mRequestAction, stores the file
		// ID, resume offset and block size and returns the status field. Returns 0 for a null
		// reply, another action, a non-"1" code or an IOException; a non-numeric status, offset or
		// block size throws NumberFormatException to the caller.
		mUPLOADFILECODE = null;
		mImageServerID = null;
		
		int ret = 0;
		
		try {
			
			InputStream 	tinstream = client.getInputStream();
			OutputStream 	outstream = client.getOutputStream();
			// mRequestUploadFileData is null until setUploadFileConfig runs after Connect; writing
			// null throws NullPointerException, which this catch does not handle.
			outstream.write(mRequestUploadFileData);		
			outstream.flush();
			
			byte[] responsedata = SocketUtils.unpackResponseData(tinstream);
			if(responsedata != null)
			{
				int offset = 0;
				int actionlength = 0;
				actionlength = SocketUtils.getInt(responsedata,offset);
				offset += 4;
				String action = null;
				action = SocketUtils.getString(responsedata,offset,actionlength);
				offset += actionlength;
				if(action != null && action.equals(mRequestAction))
				{
					int responsecodelength = SocketUtils.getInt(responsedata,offset);
					offset += 4;
					String responsecode = SocketUtils.getString(responsedata,offset,responsecodelength);
					offset += responsecodelength;
					if(responsecode.equals("1"))
					{  
						// 跳过描述字段
						int descstrlength = SocketUtils.getInt(responsedata,offset);
						offset += 4;
						// Skips the description by moving past its length.
						offset += descstrlength;
						
						int serveridlength = SocketUtils.getInt(responsedata,offset);
						offset += 4;
						mFileIdInServer = SocketUtils.getString(responsedata, offset, serveridlength);
						offset += serveridlength;
						
						int filestatuslength = SocketUtils.getInt(responsedata, offset);
						offset += 4;
						String filestatus = SocketUtils.getString(responsedata, offset, filestatuslength);
						offset += filestatuslength; 
						// The status is returned as it is, and the offset and block size below are
						// stored whatever its value.
						ret = Integer.valueOf(filestatus);
						
						int fileoffsetlength = SocketUtils.getInt(responsedata, offset);
						offset += 4;
						String fileoffset = SocketUtils.getString(responsedata, offset, fileoffsetlength);
						offset += fileoffsetlength;

						int uploadblocklength = SocketUtils.getInt(responsedata, offset);
						offset += 4;
						String uploadblock = SocketUtils.getString(responsedata, offset, uploadblocklength);
						offset += uploadblocklength;
						
						mFileUploadBlockSize = Integer.valueOf(uploadblock);
						mFileOffsetInServer = Integer.valueOf(fileoffset);									
					}
				}
			}
		} catch (IOException e) {
			BFLOG.e(TAG, "requestUploadFile" + ">" + e.toString());
			e.printStackTrace();
		}
		return ret;
	}
	
	public void cancel()
	{
		// The flag lets doUploadFile's catch block tell a cancellation apart from other errors;
		// stop() then closes the socket, so pending I/O on it fails.
		mCancelUpload = true; 
		stop();				
	}
	

	/**
	 * Closes both streams and the socket, sets client to null and discards the prepared request
	 * packet. If a close throws IOException, client keeps its old reference.
	 */
	public void stop()
	{  
		BFLOG.e(TAG,"mUploadFilePath - STOP");
		if (client != null) {
			try {
				InputStream input = client.getInputStream();
				OutputStream output = client.getOutputStream();
				
				input.close();
				output.close();				
				client.close();
				client = null;
			} catch (IOException e) {
				BFLOG.e(TAG, "STOP Error>>>" + e.toString());
				e.printStackTrace();
			}
		}
		if (mRequestUploadFileData != null) {
			mRequestUploadFileData = null;
		}
	}
		
	/**
	 * Replaces any earlier listener; with null, no callbacks fire and failures record no error
	 * code.
	 */
	public void SetOnUploadCallback(UploadContactsSocketListener aUploadFileSocketListener)
	{
		mUploadFileSocketListener = aUploadFileSocketListener;
	}
	
	/**
	 * doUploadFile calls these directly on its own thread: OnStart when the block phase begins,
	 * OnUploadPercentage after each success reply, and OnFinish or OnFail at the end.
	 */
	public interface UploadContactsSocketListener
	{
		public void OnStart();
        public void OnUploadPercentage(float fPercent);
        public void OnFinish();
        public void OnFail();
	}

}
