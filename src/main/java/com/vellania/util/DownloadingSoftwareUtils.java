package com.vellania.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载: 在一个后台线程里按顺序下载, 回调也在这个线程里执行,
 * 所以 ondownsucess 里 getDownloadPath() 得到的就是刚下载完的文件
 */
public class DownloadingSoftwareUtils {

	public interface DownloadCallBack {
		void ondownstart();

		void ondownloading(int percent, String tips);

		void ondownsucess();

		void ondownfaile();
	}

	private static final String TAG = "DownloadingSoftwareUtils";
	private static DownloadingSoftwareUtils mInstance = null;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private String mDownloadPath = null;
	private volatile boolean mStop = false;

	public static synchronized DownloadingSoftwareUtils getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadingSoftwareUtils();
		}
		return mInstance;
	}

	public void startDownload(final String aUrl, final String aPath, final DownloadCallBack aCallBack) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(aUrl, aPath, aCallBack);
			}
		});
	}

	public String getDownloadPath() {
		return mDownloadPath;
	}

	/** 停止正在进行的下载, 以 ondownfaile 结束 */
	public void stopDownload() {
		mStop = true;
	}

	private void download(String aUrl, String aPath, DownloadCallBack aCallBack) {
		mDownloadPath = null;
		mStop = false;
		aCallBack.ondownstart();
		File tFile = new File(aPath);
		HttpURLConnection tConnection = null;
		try {
			tConnection = (HttpURLConnection) new URL(aUrl).openConnection();
			tConnection.setConnectTimeout(10 * 1000);
			tConnection.setReadTimeout(20 * 1000);
			if (tConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + tConnection.getResponseCode());
			}
			long tTotal = tConnection.getContentLength();
			long tDone = 0;
			int tPercent = -1;
			InputStream tIn = tConnection.getInputStream();
			OutputStream tOut = new FileOutputStream(tFile);
			try {
				byte[] tBuffer = new byte[8192];
				int tRead;
				while (!mStop && (tRead = tIn.read(tBuffer)) != -1) {
					tOut.write(tBuffer, 0, tRead);
					tDone += tRead;
					if (tTotal > 0 && tDone * 100 / tTotal != tPercent) {
						tPercent = (int) (tDone * 100 / tTotal);
						aCallBack.ondownloading(tPercent, String.format(Locale.US, "%.1fM/%.1fM", tDone / 1048576f, tTotal / 1048576f));
					}
				}
			} finally {
				tIn.close();
				tOut.close();
			}
			if (mStop) {
				throw new IOException("stopped");
			}
			mDownloadPath = aPath;
			aCallBack.ondownsucess();
		} catch (IOException e) {
			BFLOG.e(TAG, "download " + aUrl + " failed: " + e);
			tFile.delete();
			aCallBack.ondownfaile();
		} finally {
			if (tConnection != null) {
				tConnection.disconnect();
			}
		}
	}
}
