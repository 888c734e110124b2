package com.vellania.statistics;

import com.vellania.network.http.HttpTools;
import com.vellania.network.http.HttpUtils;
import com.vellania.util.MD5Utils;

/**
 * 统计数据的 HTTP 发送: multipart 拼装沿用 HttpTools, 发送沿用 HttpUtils;
 * getErrorCode() 为 1 表示网络不通(请求没有送达)
 */
public class StatisticsHttpUtils extends HttpTools {

	private static int mErrorCode = 0;

	public static byte[] GetDataFromUrlByPostData(String aUrl, byte[] aData, String aContentType) throws Exception {
		mErrorCode = isNetConnect() ? 0 : 1;
		if (mErrorCode == 1) {
			return null;
		}
		try {
			return HttpUtils.GetDataFromUrlByPostData(aUrl, aData, aContentType);
		} catch (java.io.IOException e) {
			mErrorCode = 1;
			throw e;
		}
	}

	public static int getErrorCode() {
		return mErrorCode;
	}

	public static String String2Md5(String aString) {
		return MD5Utils.getInstance().getStringHash(aString);
	}
}
