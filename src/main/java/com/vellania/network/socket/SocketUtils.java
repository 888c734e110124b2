/*
 * Byte-order helpers and the framing for the same socket protocol, covering both the stream
 * decoder and the request encoder. int2bytes and short2bytes emit big-endian bytes and bytes2int
 * reads them; when LitteEndian_BigEndian reverses an array, these helpers read or write the
 * protocol's little-endian fields. unpackResponseData reads one framed response from a blocking
 * stream through ReadData and readUpTo. packetData builds an outgoing frame wrapped in the header
 * and footer constants.
 */
package com.vellania.network.socket;

import com.vellania.util.PublicFunction;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SocketUtils {

	public static final byte PACKAGETYPE_HEARTBEAT = 0;//心跳包
	public static final byte PACKAGETYPE_NORMAL = 1;//协议数据包
	public static final byte PACKAGETYPE_PUSH = 2;//push数据包
	public static final int PACKAGEHEADER = 0xFFFEFDFC;//包头校验
	public static final int PACKAGEFOOTER = 0xFCFDFEFF;//包尾校验
	
	public static final byte[] int2bytes(final int i) { 
	    byte[] result = new byte[4];   
	    result[0] = (byte)((i >> 24) & 0xFF);   
	    result[1] = (byte)((i >> 16) & 0xFF);   
	    result[2] = (byte)((i >> 8) & 0xFF);   
	    result[3] = (byte)(i & 0xFF);   
	    return result;  
	}
	public static final byte[] short2bytes(final short s) {   
	    byte[] buf = new byte[2];   
	    buf[0] = (byte)(s >>> 8 & 0xFF);   
	    buf[1] = (byte)(s & 0xFF);   
	    return buf;  
	}   
	/**
	 * Reads the bytes as big-endian; arrays longer than 4 keep only the last four, and an empty
	 * array gives 0.
	 */
	public static final int bytes2int(final byte[] b) { 
	  int mask=0xFF; 
	  int temp=0; 
	  int res=0; 
	  for(int i=0;i<b.length;i++){ 
	   res<<=8; 
	   temp=b[i]&mask; 
	   res|=temp; 
	  }  
	  return res; 
	}
	
	/**
	 * Reverses the byte order; for example, int2bytes(1) gives {0,0,0,1}, which becomes {1,0,0,0},
	 * the little-endian form.
	 */
	public static final byte[] LitteEndian_BigEndian(final byte []b) {
		byte[] res = new byte[b.length];
		for(int i = 0;i < b.length;++i){ 
			res[b.length - 1 - i] = b[i]; 
		}
		return res;
	}
	
	/**
	 * Reads a little-endian int from 4 bytes starting at aOffset.
	 */
	public static final int getInt(final byte []aByte, final int aOffset) {
		int ret = 0;
		
		byte [] retvalue = new byte[4];
		System.arraycopy(aByte, aOffset, retvalue, 0, 4);
		ret = SocketUtils.bytes2int(SocketUtils.LitteEndian_BigEndian(retvalue));
		
		return ret;
	}

	/**
	 * Blocks until exactly length bytes have arrived, or throws EOFException if the stream ends
	 * first.
	 */
	public static final byte[] ReadData(final InputStream aInputStream, final int length) throws IOException {
		byte [] data = new byte[length];
		int offset = 0;
		while(offset < length) {
			
			int ret = aInputStream.read(data, offset, length - offset);
			if(ret == -1) {
				throw new EOFException();
			}

			offset += ret;
		}
		
		return data;
	}
	
	public static final String getString(final byte []aByte, final int aOffset, final int aLength) {
		String ret = null;
		
		byte [] retvalue = new byte[aLength];
		System.arraycopy(aByte, aOffset, retvalue, 0, aLength);
		ret = PublicFunction.bytes2String(retvalue);
		
		return ret;
	}  
	
	
	/**
	 * Returns null unless the type is NORMAL, the header and footer match, every content byte
	 * arrives and the first content byte is 1. For example, datalength 15 reads 14 bytes and
	 * returns the 9 bytes at indices 1 to 9.
	 */
	public static byte[] unpackResponseData(final InputStream aInputStream) throws IOException {
		byte[] ret = null;
	
		//类型
		byte datatype = ReadData(aInputStream, 1)[0];
		if(datatype == PACKAGETYPE_NORMAL) {
			byte [] databytelength = ReadData(aInputStream, 4);
			int header = SocketUtils.bytes2int(SocketUtils.LitteEndian_BigEndian(databytelength));
			if(header == SocketUtils.PACKAGEHEADER) { //协议头校验通过
				byte [] datalengthbyte = ReadData(aInputStream, 4);
				int datalength = SocketUtils.bytes2int(SocketUtils.LitteEndian_BigEndian(datalengthbyte));
				if(datalength > 4) {
					//是否压缩，读出后不使用
					ReadData(aInputStream, 1);
					
					int contentlength = datalength - 1;
					byte [] responsedata = readUpTo(aInputStream, contentlength);
					
					if(responsedata.length == contentlength) {
						//校验尾
						int footer = SocketUtils.getInt(responsedata, contentlength - 4);
						if(footer == SocketUtils.PACKAGEFOOTER && responsedata[0] == 1){
							
							ret = new byte[responsedata.length - 5];
							System.arraycopy(responsedata, 1, ret, 0, responsedata.length - 5);
						}
					}
				}
			}
		}
			
		return ret;
		
	}
	
	
	/**
	 * Unlike ReadData, this stops early at end of stream and returns fewer bytes; a length of zero
	 * or less gives an empty array.
	 */
	private static byte[] readUpTo(final InputStream aInputStream, final int length) throws IOException {
		byte [] chunk = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(Math.max(length, 0), chunk.length));
		int remaining = length;
		while(remaining > 0) {
			int ret = aInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			if(ret == -1) {
				break;
			}
			out.write(chunk, 0, ret);
			remaining -= ret;
		}
		return out.toByteArray();
	}
	
	public static byte[] packetData(final byte aDataType, final byte[] aDataContent, final String aCgiName) {
		
		byte[] ret = null;
		
		if (aDataContent != null) {
			
			// Counts everything after the length field; for example, a 2-byte cgi name and a
			// 10-byte body give 24, and the array is 4+24+9 = 37 bytes.
			int contentlength = 4 + 4 + 2 + aCgiName.getBytes().length + 1 + 1 + aDataContent.length;
			ret = new byte[4 + contentlength + 9];
			//类型
			int offset = 0;
			ret[offset] = aDataType;
			offset += 1;
			//分包长度
			System.arraycopy(SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(1)), 0, ret, offset, 4);
			offset += 4;
			//协议头
			System.arraycopy(SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(SocketUtils.PACKAGEHEADER)), 0, ret, offset, 4);
			offset += 4;
			//数据总长度
			System.arraycopy(SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(contentlength)), 0, ret, offset, 4);
			offset += 4;
			
			
			//数据
			ret[offset] = PACKAGETYPE_HEARTBEAT;
			offset += 1;
			//长度未压缩
			offset += 4;
			//cgi长度
			short cginamelength = (short)aCgiName.getBytes().length;
			// The cgi name length is written as 2 little-endian bytes, followed by the name in the
			// platform's default charset.
			System.arraycopy(SocketUtils.LitteEndian_BigEndian(SocketUtils.short2bytes(cginamelength)), 0, ret, offset, 2);
			offset += 2;
			
			//cgi名称
			byte[] cginamebytes = aCgiName.getBytes();
			System.arraycopy(cginamebytes, 0, ret, offset, cginamebytes.length);
			offset += cginamebytes.length;
			//是否压缩
			ret[offset] = 1;
			offset += 1;
			//body
			System.arraycopy(aDataContent, 0, ret, offset, aDataContent.length);
			offset += aDataContent.length;
			//包尾
			System.arraycopy(SocketUtils.LitteEndian_BigEndian(SocketUtils.int2bytes(SocketUtils.PACKAGEFOOTER)), 0, ret, offset, 4);
			offset += 4;
		}

		return ret;
	}
}
