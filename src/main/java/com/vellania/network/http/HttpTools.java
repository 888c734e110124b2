/*
 * Builds POST bodies by hand, either as multipart/form-data parts or as urlencoded name=value
 * pairs, and supplies the matching Content-Type strings. A multipart body is a run of
 * GetPostContent parts closed by GetPostEnd. The boundary literal in those part headers, in
 * GetPostEnd and in GetPostContentType is the same, so they must change together. The rest detects
 * compressed responses by content type, reads connectivity through MyApplication.context and wraps
 * UTF-8 URL encoding.
 */
package com.vellania.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellania.foodcardcase.MyApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;

public class HttpTools 
{
	public static final int APNTYPE_NONE = 1;//none net	
	public static final int APNTYPE_MOBILE = 2;//mobile
	public static final int APNTYPE_WIFI = 3;//wifi
	
	/**
	 * Returns null when the name or data is null. Otherwise it returns the part header (leading
	 * CRLF, boundary line, Content-Disposition, blank line) followed by the raw data, so 10 data
	 * bytes give the header length plus 10. The header is encoded in the platform default charset.
	 */
	public static byte[] GetPostContent(String aContentName,byte[] aContentData)
	{
		byte[] retdata = null;
		if(null == aContentData || null == aContentName)
			return retdata;

		String headstr = "\r\n--7dbfa4406b6\r\n" + 
                               "Content-Disposition: form-data; "+
                               "name=\""+aContentName+"\"\r\n\r\n";

		byte[] httpdata = null;
		httpdata = headstr.getBytes();
		retdata = new byte[httpdata.length+aContentData.length];

		int pos = 0;
		System.arraycopy(httpdata, 0, retdata, pos, httpdata.length);
		pos = pos +httpdata.length;
		System.arraycopy(aContentData, 0, retdata, pos, aContentData.length);
		pos = pos + aContentData.length;

		return retdata;
	}
	
	/**
	 * A non-null type marks the part as a file with the fixed filename 2.jpg and adds a
	 * Content-Type line. A null type yields the same plain part as the two-argument form.
	 */
	public static byte[] GetPostContent(String aContentName,String aContentType,byte[] aContentData)
	{
		byte[] retdata = null;
		if(null == aContentData || null == aContentName)
			return retdata;
		String headstr = null;
		if(null != aContentType)
		{
			headstr = "\r\n--7dbfa4406b6\r\n" + 
					"Content-Disposition: form-data; "+
					"name=\""+aContentName+"\";filename=\"2.jpg\"\r\n" +
					"Content-Type: "+aContentType+"\r\n\r\n";
		}
		else
		{
			headstr = "\r\n--7dbfa4406b6\r\n" + 
				   "Content-Disposition: form-data; "+
				   "name=\""+aContentName+"\"\r\n\r\n";
		}

		byte[] httpdata = null;
		httpdata = headstr.getBytes();
		retdata = new byte[httpdata.length+aContentData.length];

		int pos = 0;
		System.arraycopy(httpdata, 0, retdata, pos, httpdata.length);
		pos = pos +httpdata.length;
		System.arraycopy(aContentData, 0, retdata, pos, aContentData.length);
		pos = pos + aContentData.length;

		return retdata;
	}

	public static byte[] GetPostHead()
	{
		return "\r\n".getBytes();
	}

	public static byte[] GetPostEnd()
	{
		return "\r\n--7dbfa4406b6--".getBytes();
	}

	public static String GetPostContentType()
	{
		return "multipart/form-data; boundary=7dbfa4406b6";
	}
	
	public static String GetPostUnBinaryContentType()
	{
		return "application/x-www-form-urlencoded";
	}
	/**
	 * The value is appended as given, so callers encode it first. Only the first pair omits the
	 * leading ampersand, e.g. (true,a,1) then (false,b,2) concatenate to a=1&b=2.
	 */
	public static byte[] GetPostUnBinaryContent(boolean isFirstParameter,String aContentName,String aContentData)
	{	
		String needencodedata=aContentData;
		String headstr = "&"+aContentName+"="+needencodedata;
		if(isFirstParameter)
			headstr="" + aContentName+"="+needencodedata;
		return headstr.getBytes();
	}
	
	public static String COMPRESSION_CONTENT_TYPE="application/octet-stream";
	
	/**
	 * Searches each header's full text for the type, so any header containing it counts, not only
	 * Content-Type. Null or empty headers give false.
	 */
	public static boolean iSResponseNeedDecompress(Header[] headers)
	{
		boolean ret=false;
		if(null!=headers&&headers.length>0)
			for(Header theader:headers)
			{
			  String info=theader.toString();
			  if(info.contains(COMPRESSION_CONTENT_TYPE))
			  {
				  ret=true;
				  return ret;
			  }
			}
		return ret;
	}
	
	/**
	 * Only the first element of the entity's Content-Type is compared, and it must equal the type
	 * exactly, so an element carrying parameters does not match. text/javascript and every other
	 * type give false, and the response must have an entity.
	 */
	public static boolean iSResponseNeedDecompress(HttpResponse aResponse)
	{
		boolean ret=false;
		if(aResponse!=null)
		{
			Header head=aResponse.getEntity().getContentType();
			HeaderElement[] headvalue=head!=null?head.getElements():null;
			if(headvalue!=null&&headvalue.length>0)
			{
				String ContentType=headvalue[0].toString();
				if(ContentType.equals(COMPRESSION_CONTENT_TYPE))
				{
					ret=true;
				}else if(ContentType.equals("text/javascript"))
				{
					ret=false;
				}
			}
		}
		return ret;
	}
	
	@Deprecated
	public static boolean isNetConnect(Context context)
	{
		return isNetConnect();
	}
	
	/**
	 * Any exception, such as MyApplication.context not yet being set, is swallowed and reported as
	 * not connected.
	 */
	public static boolean isNetConnect()
	{
		boolean ret=false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager)MyApplication.context.getSystemService(
		            Context.CONNECTIVITY_SERVICE);
			if(connectivity != null) 
			{
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if(info != null && info.isConnected()) 
				{
					if(info.getState() == NetworkInfo.State.CONNECTED) 
					{
						ret=true;
					}
				}
			}
		} catch (Exception e) {};
		return ret;
	}
	
	/**
	 * Network types 0 and 1 map to mobile and wifi, and any other type gives APNTYPE_NONE. Unlike
	 * in isNetConnect, exceptions here propagate.
	 */
	public static int getAPNType()
	{
		int netType=APNTYPE_NONE;
		ConnectivityManager connMgr = (ConnectivityManager)MyApplication.context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo==null)
			return netType;
		int nType = networkInfo.getType();//类型数字，0是移动，1是wifi
		if(nType==0)
		{
			netType=APNTYPE_MOBILE;
		}else if(nType==1)
		{
			netType=APNTYPE_WIFI;
		}
		
		return netType;
	}
	
	/**
	 * Null in gives null out, and spaces become plus signs.
	 */
	public static String URLEncoder(String aString)
	{
		String ret=null;
		if(aString!=null)
		{
			try {
				ret=java.net.URLEncoder.encode(aString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public static String URLDecoder(String aString)
	{
		String ret=null;
		if(aString!=null)
		{
			try {
				ret=java.net.URLDecoder.decode(aString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
}
