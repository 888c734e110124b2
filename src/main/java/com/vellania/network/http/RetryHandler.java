package com.vellania.network.http;

import android.os.SystemClock;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 请求重试: 最多重试 aMaxRetries 次, 每次重试前等待 aRetrySleepTimeMS 毫秒; SSL 错误不重试。
 * HttpUtils 有时不带异常(null)询问, 这时只按次数决定
 */
public class RetryHandler implements HttpRequestRetryHandler {

	private final int mMaxRetries;
	private final int mRetrySleepTimeMS;

	public RetryHandler(int aMaxRetries, int aRetrySleepTimeMS) {
		mMaxRetries = aMaxRetries;
		mRetrySleepTimeMS = aRetrySleepTimeMS;
	}

	@Override
	public boolean retryRequest(IOException aException, int aExecutionCount, HttpContext aContext) {
		boolean tRetry = aExecutionCount <= mMaxRetries && !(aException instanceof SSLException);
		if (tRetry) {
			SystemClock.sleep(mRetrySleepTimeMS);
		}
		return tRetry;
	}
}
