/*
 * Static helpers for a push client: packet framing and unframing, byte-order and number
 * conversions, zlib compression, lenient JSON reads, and Android queries for network, process
 * importance, packages and labels. PacketData builds outgoing frames by turning each int into
 * bytes with int2bytes and reversing them with LitteEndian_BigEndian, so every number goes out
 * little-endian. unpackResponseData reads a frame with ReadData and undoes that order before
 * bytes2int. isBackground and isNetConnect reach system services through MyApplication.context.
 * The class keeps no mutable state of its own.
 */
package com.vellania.pushsdk.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellania.foodcardcase.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol {
	/**
	 * Written little-endian, so it goes out as FC FD FE FF; unpackResponseData compares the
	 * rebuilt int, so its being negative in Java does not matter.
	 */
	public static final int PACKAGEHEADER = 0xFFFEFDFC;
	/**
	 * Appears on the wire as FF FE FD FC and is checked against the last four bytes of each
	 * response frame.
	 */
	public static final int PACKAGEFOOTER = 0xFCFDFEFF;
	/**
	 * Copied into every outgoing packet after a two-byte length; its byte count, 9 for these ASCII
	 * characters, is part of the length field.
	 */
	private static final String CGI_NAME = "cloud.api";
	/**
	 * Sent as the four bytes after the type byte; unpackResponseData reads no such field.
	 */
	private static final int PROTOCAOL_ID = 1;
	/**
	 * Caps the first allocation in ReadData, so a large declared length only grows the buffer as
	 * bytes arrive.
	 */
	private static final int READ_BUFFER_SIZE = 8192;
	

	/**
	 * Uses a 30 s connect timeout and decodes the body only on HTTP 200, so any other status gives
	 * null. Any exception falls back to the raw resource notification_msg in the app's package.
	 */
	public static Bitmap GetHttpImageGet(Context context, String url)
	{
		Bitmap _bm = null;
		try
		{
			URL _url = new URL(url);
			
			HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
			conn.setConnectTimeout(30 * 1000);  
			conn.setRequestMethod("GET");
			L.log("6", _url.toString()+"");
			L.log("6", conn.getResponseCode()+"");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				_bm = BitmapFactory.decodeStream(conn.getInputStream());
		}
		catch(Exception e)
		{
			L.log("6", e.toString()+"");
			  _bm =  BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier( "notification_msg", "raw", context.getPackageName()));  
			e.printStackTrace();
		}
		
		return _bm;
	}
	
	/**
	 * 查看是否为软件自己
	 * @param aContext
	 * @param aPackageName
	 * @return
	 */
	public static boolean isSelfPackage(Context aContext,String aPackageName){
		boolean ret = false;
		String selfpackagename = aContext.getPackageName();
		if(aPackageName != null && aPackageName.equals(selfpackagename))
			ret = true;
		return ret;
	}
	
	/**
	 * Finds this app's process by the package name of the given context. Returns true only when
	 * its importance is BACKGROUND or SERVICE, and false for any other importance or when no
	 * process matches.
	 */
	public  static boolean isBackground(Context context) {
		
		ActivityManager activityManager = (ActivityManager) MyApplication.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| appProcess.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	/** 
     * 获得已安装应用的包名称，getSysPackages 为 false 时跳过没有 versionName 的包
     * @return 返回包含所有包名的字符串列表 
     */  
    private static ArrayList<String> getInstalledApps(Context aContext,boolean getSysPackages) {   
        ArrayList<String> res = new ArrayList<String>();        
        List<PackageInfo> packs = aContext.getPackageManager().getInstalledPackages(0);   
        for(int i=0;i<packs.size();i++) {   
            PackageInfo p = packs.get(i);   
            // With getSysPackages false, packages whose versionName is null are left out.
            if ((!getSysPackages)&& (p.versionName == null)) {   
                continue ;   
            }      
            res.add(p.packageName);   
        }   
        return res;   
    }
	
	/**
	 * If the exact package has no launch intent, takes the first installed package, in
	 * PackageManager order, whose name is a prefix of aPackName or starts with it. For example,
	 * a.b.c can resolve to a.b or to a.b.c.d. The result may still be null.
	 */
	public static Intent GetLauncherIntent(Context aContext, String aPackName){
		Intent ret = aContext.getPackageManager().getLaunchIntentForPackage(aPackName);
		if(ret == null){
			//说明没找到，重取数据从匹配
			ArrayList<String> packagenamelist =  Protocol.getInstalledApps(aContext, false);
			for(int i = 0; packagenamelist != null && i < packagenamelist.size(); i ++){
				String packagename = packagenamelist.get(i);
				// The first match ends the search even when that package has no launcher, and then
				// null is returned.
				if(packagename.startsWith(aPackName) || aPackName.startsWith(packagename)){
					ret = aContext.getPackageManager().getLaunchIntentForPackage(packagename);
					break;
				}
			}
			
		}
		return ret;
	}
	
	/**
	 * Big-endian: 0x1234 gives {0x12, 0x34}.
	 */
	public static final byte[] short2bytes(short s) 
	{  
	    byte[] buf = new byte[]{ 
	    			(byte) ((s >>> 8) & 0xFF),  
                	(byte) (s & 0xFF) 
	    }; 
	    return buf;  
	}
	
	/**
	 * True only when an active network reports connected and is in state CONNECTED. Any exception,
	 * such as MyApplication.context being null, gives false.
	 */
	public static boolean isNetConnect(){
		boolean ret = false;
		try{
			ConnectivityManager connectivity = (ConnectivityManager)MyApplication.context.getSystemService( Context.CONNECTIVITY_SERVICE );
			if(connectivity != null){
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if(info != null && info.isConnected()){
					if(info.getState() == NetworkInfo.State.CONNECTED)
						ret = true;
				}
			}
		}catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 获取软件的名称
	 * @param aContext
	 * @return
	 */
	public static String getSoftwareName(Context aContext){
		String ret = null;
		PackageInfo pinfo;
		try {
			// Null is returned if the app's own package cannot be found.
			pinfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(),PackageManager.GET_CONFIGURATIONS);
			ret = pinfo.applicationInfo.loadLabel(aContext.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {	
		}
		return ret;
	}
	

	/**
	 * Only String or Integer values are returned, so 5 gives "5". A Long, Double, Boolean or
	 * nested value gives null, as do a missing key, JSON null and a null object.
	 */
	public static final String getJSONString(JSONObject aObject, String name)
	{
		String ret = null;
		try
		{
			if (aObject != null)
			{
				Object o = null;
				if(!aObject.isNull(name)){
					o = aObject.get(name);
				}
				
				if (o != null && (o instanceof String || o instanceof Integer))
				{
					ret = String.valueOf(o);
				}
			}

		}
		catch (JSONException e)
		{

		}
		return ret;
	}
	
	/**
	 * Null unless the value is a JSONObject; getJSONArray below applies the same rule to
	 * JSONArray.
	 */
	public static final JSONObject getJSONObject(JSONObject aObject, String name)
	{
		JSONObject ret = null;
		try
		{
			if (aObject != null)
			{
				Object o = null;
				if(!aObject.isNull(name)){
					o = aObject.get(name);
				}	
				if (o != null && o instanceof JSONObject)
				{
					ret = (JSONObject) o;
				}
			}

		}
		catch (JSONException e)
		{

		}
		return ret;
	}
	
	public static final JSONArray getJSONArray(JSONObject aObject, String name)
	{
		JSONArray ret = null;
		try
		{
			if (aObject != null)
			{
				Object o = null;
				if(!aObject.isNull(name)){
					o = aObject.get(name);
				}	
				if (o != null && o instanceof JSONArray)
				{
					ret = (JSONArray) o;
				}
			}

		}
		catch (JSONException e)
		{
			
		}
		return ret;
	}
	
	/**
	 * -1 for a missing, null or non-Integer value, which matches a stored -1.
	 */
	public static final int getJSONInt(JSONObject aObject, String name)
	{
		int ret = -1;
		try
		{
			if (aObject != null)
			{
				Object o = null;
				if(!aObject.isNull(name)){
					o = aObject.get(name);
				}	
				if (o != null && o instanceof Integer)
				{
					ret = ((Integer) o).intValue();
				}
			}

		}
		catch (JSONException e)
		{
			
		}
		return ret;
	}
	
	/**
	 * Defaults to 0; Integer values are widened, while Double and strings give 0.
	 */
	public static long getJSONLong(JSONObject aObject, String name){
		long ret = 0;
		try
		{
			if (aObject != null)
			{
				Object o = null;
				if(!aObject.isNull(name)){
					o = aObject.get(name);
				}	
				if (o != null && (o instanceof Long || o instanceof Integer))
				{
					ret = ((Number) o).longValue();
				}
			}

		}
		catch (JSONException e)
		{
			
		}
		return ret;
	}
	
	/**
	 * Folds big-endian: {0x01, 0x02} gives 258. With more than four bytes the earliest are shifted
	 * out, and a set top bit gives a negative int.
	 */
	public static final int bytes2int(byte[] b) 
	{  
	    int mask = 0xff;  
	    int res = 0;  
	    for (int i = 0; i < b.length; i++) {  
	        res <<= 8;  
	        int temp = b[i] & mask;  
	        res |= temp;  
	    }  
	    return res;  
	}
	
	public static  long getCurrentTime(){
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}
	
	
	/**
	 * Returns a reversed copy and leaves the input as it is.
	 */
	public static final byte[] LitteEndian_BigEndian(byte[] b) {
		byte[] res = new byte[b.length];
		for(int i = 0; i < b.length; i ++){
			res[b.length - 1 - i] = b[i];
		}
		return res;
	}
	
	/**
	 * Little-endian read: 78 56 34 12 gives 0x12345678. aOffset + 4 must not exceed the array
	 * length.
	 */
	public static final int getInt(byte[] aByte,int aOffset){
		byte[] retvalue = new byte[4];
		System.arraycopy(aByte, aOffset, retvalue, 0, 4);
		return bytes2int(LitteEndian_BigEndian(retvalue));
	}
	
	/**
	 * Reverses the eight bytes and hands them to the big-endian getLong(byte[]), which makes this
	 * a little-endian read.
	 */
	public static final long getLong(byte[] aByte,int aOffset){
		byte[] retvalue = new byte[8];
		System.arraycopy(aByte, aOffset, retvalue, 0, 8);
		return getLong(LitteEndian_BigEndian(retvalue));
	}
	
	public static final  String getString(byte[] aByte,int aOffset,int aLength){
		byte[] retvalue = new byte[aLength];
		System.arraycopy(aByte, aOffset, retvalue, 0, aLength);
		return Protocol.bytes2String(retvalue);
	}
	
	/**
	 * 解包
	 * @return 
	 * @throws IOException 
	 */
	public static byte[] unpackResponseData(InputStream aInputStream) throws IOException{
		// Expects type byte 1, the header marker, a little-endian length N, then N bytes: a
		// command byte, a flag byte, the payload and the footer. The payload is returned only when
		// every check passes and the flag is 1; otherwise the result is null and the bytes are
		// already consumed. Example: N = 10 reads 9 bytes after the command byte, and 9 - 1 - 4 =
		// 4 of them are payload.
		byte[] ret = null;
		//判断是否是正常的数据包类型
		byte[] datatype = ReadData(aInputStream,1);
		if(datatype[0] == 1){
			//文件头判断
			byte[] databytelength = ReadData(aInputStream, 4);
			int packageheader =  bytes2int(LitteEndian_BigEndian(databytelength));
			if(packageheader == Protocol.PACKAGEHEADER){
				//是正确的数据
				byte[] datalengthbyte = ReadData(aInputStream, 4);
				int datalength =  bytes2int(LitteEndian_BigEndian(datalengthbyte));
				// N must exceed 4 so the bytes after the command byte can hold the four-byte
				// footer.
				if(datalength > 4){
					byte commandtype = ReadData(aInputStream, 1)[0];
					byte[] headdatabyte = ReadData(aInputStream,datalength - 1);
					int footer = getInt(headdatabyte,headdatabyte.length - 4);
					//检查包尾
					if(footer == Protocol.PACKAGEFOOTER){
						//先去指令类型,
						int realdatalength = headdatabyte.length - 1 - 4;
						if(headdatabyte[0] == 1){
							//真正数据就可以提取出来，并返回给调用者了(不含4字节包尾)
							ret = new byte[realdatalength];
							System.arraycopy(headdatabyte, 1, ret, 0, realdatalength);
						}
					}
				}
			}
		}
		return ret;
	}
	/**
	 * 封包
	 * @param aDataType ：文件类型
	 * @param aDataContent ：文件内容
	 * @return
	 */
	public static byte[] PacketData(byte aDataType,byte[] aDataContent){
		// The length field counts everything after itself. Example: 10 payload bytes give
		// 4+4+2+9+1+1+10 = 31, plus 13 bytes in front, for a 44-byte packet. Null content gives
		// null.
		int cginamelength = 0;
		byte[] ret = null;
		if(aDataContent != null){
			int datalength = aDataContent.length;
			int contentlength = 4 + 4 + 2 + CGI_NAME.getBytes().length  + 1 + 1 +  datalength ;
			ret = new byte[1 + 4 + 4 + 4 + contentlength];
			int offset = 0;
			//封包类型
			ret[offset] = aDataType;
			offset += 1;
			System.arraycopy(Protocol.LitteEndian_BigEndian(Protocol.int2bytes(PROTOCAOL_ID)), 0, ret, offset, 4); 
			//包头
			offset +=  4;
			System.arraycopy(Protocol.LitteEndian_BigEndian(Protocol.int2bytes(PACKAGEHEADER)), 0, ret, offset, 4); 
			//包长
			offset +=  4;
			System.arraycopy(Protocol.LitteEndian_BigEndian(Protocol.int2bytes(contentlength)), 0, ret,offset,4);
			
			//funcid
			offset +=  4;
			ret[offset] = 0;
			//funcname
			offset += 1 + 4;
			cginamelength = CGI_NAME.getBytes().length ; //cgi_name 名称长度
			System.arraycopy(Protocol.LitteEndian_BigEndian(Protocol.short2bytes((short) cginamelength)), 0, ret,offset, 2);
			//funcname
			offset += 2;
			System.arraycopy(CGI_NAME.getBytes(), 0, ret, offset, CGI_NAME.getBytes().length);
			offset += CGI_NAME.getBytes().length;
			ret[offset] = 1;
			
			//content 数据
			offset += 1;
			System.arraycopy(aDataContent,0,ret,offset,datalength);
			//包尾
			offset += datalength;
			System.arraycopy(Protocol.LitteEndian_BigEndian(Protocol.int2bytes(Protocol.PACKAGEFOOTER)), 0, ret, offset, 4);
			offset += 4;
		}
		return ret;
	}
	
	/**
	 *  数据解压 
	 * @param data 需要解压的数据
	 * @return 返回解压后的数据，出错时返回 null 
	 */  
	public static byte[] decompress(byte[] data){  
	    // Inflates in 1 KB steps. Returns null when input is truncated, when a preset dictionary
	    // is needed, or when inflate throws; empty input also gives null.
	    byte[] output = new byte[0];  
	  
	    Inflater decompresser = new Inflater();  
	    decompresser.reset();  
	    decompresser.setInput(data);  
	  
		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
		    byte[] buf = new byte[1024];  
			
		    while (!decompresser.finished()) {  
		        int i = decompresser.inflate(buf);
		        // Without this check a truncated stream would loop forever, because inflate keeps
		        // returning 0 and finished() never becomes true.
		        if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
		        	return null;
		        }
		        o.write(buf, 0, i);  
		    }  
		  
		    output = o.toByteArray();  
		    o.close();  
		} catch (Exception e) {
			return null;
		}
		decompresser.end();  
		return output;  
	}  
  
	/**
	 * 数据压缩
	 * @param data  待压缩数据
	 * @return byte[] 压缩后的数据
	 */
	public static byte[] compress(byte[] data) {   
	    // finish() is called before the loop so deflate can drain all output. Null gives null, and
	    // if deflating throws, the input bytes are returned unchanged.
	    byte[] output = new byte[0];
	    
		if(data == null)
			return null;
		
	    Deflater compresser = new Deflater();  
	    compresser.reset();  
	    compresser.setInput(data);  
	    compresser.finish();  
	    ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);  
	  
	    try {  
	        byte[] buf = new byte[1024];  
	        while (!compresser.finished()) {  
	            int i = compresser.deflate(buf);  
	            bos.write(buf, 0, i);  
	        }  
	        output = bos.toByteArray();
	        bos.close();  
	    } catch (Exception e) {  
	        output = data;  
	    }  
	    compresser.end();  
	    return output;  
	}
	
	/**
	 * 0 for null, for text like "12a" or for values beyond int range.
	 */
	public static final int String2int(String s){
		int ret = 0;
		try{
			ret = Integer.valueOf(s).intValue();
		}catch (Exception e) {
		}
		return ret;
	}

	public static final long String2long(String s){
		long ret = 0;
		try{
			if(s != null && s.length() > 0){
				ret = Long.valueOf(s).longValue();
			}
		}catch (Exception e) {
		}
		return ret;
	}
	
	public static final String bytes2String(byte[] b){
		String ret = null;
		if(b == null)
			return ret;
		try{
			 ret = new String(b,"UTF-8");
		}catch (Exception e) {		
		}
		return ret;
	}
	
	public static  byte[] long2Byte(long x){  
        return new byte[] { };  
  
    }  
    /**
     * Big-endian: bb[0] is the most significant byte, and at least eight bytes are needed.
     */
    public static long getLong(byte[] bb){  
        return ((((long) bb[0] & 0xff) << 56) | (((long) bb[1] & 0xff) << 48) | (((long) bb[2] & 0xff) << 40)  
                | (((long) bb[3] & 0xff) << 32) | (((long) bb[4] & 0xff) << 24) | (((long) bb[5] & 0xff) << 16)  
                | (((long) bb[6] & 0xff) << 8) | (((long) bb[7] & 0xff) << 0)) ;  
  
  
    }  
    
    /**
     * Big-endian: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static final byte[] int2bytes(int i){
    	byte[] result = new byte[]{
    			(byte) ((i >>> 24) & 0xFF),
    			(byte) ((i >>> 16) & 0xFF),
    			(byte) ((i >>> 8) & 0xFF),
    			(byte) (i & 0xFF)
    	};
    	return result;
    }
    
    /**
     * Returns exactly length bytes or throws EOFException if the stream ends first. The buffer
     * grows by doubling: a length of 20000 goes 8192, 16384, 20000.
     */
    public static byte[] ReadData(InputStream aInputStream,int length) throws IOException{
    	byte[] data = new byte[Math.min(length, READ_BUFFER_SIZE)];
    	int offset = 0;
    	while(offset < length){
    		if(offset == data.length){
    			// Long arithmetic keeps the doubling from overflowing int before it is capped at
    			// length.
    			int newlength = (int) Math.min((long) length, (long) data.length * 2);
    			data = Arrays.copyOf(data, newlength);
    		}
    		int ret = aInputStream.read(data, offset, data.length - offset);
    		if(ret == -1){
    			throw new EOFException();
    		}
    		offset += ret;
    	}
    	return data;
    }
    
   
    
    /**
     * Joins member names with commas and, once the text passes eight characters, returns its first
     * eight plus "...". For example, Alice then Bob gives "Alice,Bo...". Null or empty input gives
     * null, and entries that are not objects are skipped.
     */
    public static String getNewSessionName(JSONArray aMembers){
    	String ret = null;
    	for(int i = 0; aMembers != null && i < aMembers.length(); i ++){
    		if(!aMembers.isNull(i)){
    			JSONObject object;
				try {
					object = aMembers.getJSONObject(i);
					String namestr = Protocol.getJSONString(object, "name");
					if(ret == null)
						ret = namestr ;
					else 
						ret += ","+namestr;
					
					if(ret != null && ret.length() > 8)
						return ret.substring(0, 8) + "...";
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    		}
    	}
    	
    	return ret;
    }
  
}
