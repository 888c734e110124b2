/*
 * Downloads a video from a URL into a local file on a pool of three worker threads and reports
 * progress and results to per-URL listeners. loadVideo first asks VideoCacheInfoStorage for a
 * recorded path and answers at once if that file still exists. Otherwise it registers the listener
 * in mInterface and queues download. The worker posts coded messages through sendMessage to
 * mHandler, whose handleMessage turns them into onLoading, onFail or onFinish calls on the
 * Handler's thread. onFinish also records the URL-to-path mapping, so later calls find the cached
 * file.
 */
package com.midatra.video.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midatra.main.R;
import com.vellania.chat.ChatUtils;
import com.vellania.util.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCache {
	private static VideoCache mInstance = null;
	private ExecutorService mFixedThreadPool = null;
	private final int THREAD_POOL_MAX_SIZE = 3;
	/**
	 * Listeners keyed by URL. An entry marks a download in progress, and onFail or onFinish
	 * removes it, so the same URL can then be requested again.
	 */
	private HashMap<String, VideoCacheInterface> mInterface = new HashMap<String, VideoCacheInterface>();
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the instance, and every listener callback runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String url = data.getString("URL");

			// Codes: -5 is an I/O error while opening, writing or closing the file; other
			// negatives are failures; 0 is done, 1 is started and 2 is progress.
			if (msg.what == -5) {
				onFail(url);
				T.showLong(R.string.crop_not_enough_space);
			} else if (msg.what < 0) {
				onFail(url);
				T.showLong(R.string.share_play_loading_fail);
			} else if (msg.what == 0) {
				String path = data.getString("FILE_CACHE_PATH");
				onFinish(url, path);
			} else if (msg.what == 1) {
				onLoading(url, 1);
			} else if (msg.what == 2) {
				// Read as floats so the division is not truncated: 4096 of 16384 bytes gives 0.25
				// * 100 = 25 percent.
				float downsize = data.getInt("DOWN_PROGRESS");
				float fullsize = data.getInt("FILE_SIZE");
				float percent = (downsize/fullsize) * 100;
				onLoading(url, (int) percent);
			}
		}
	};

	public VideoCache() {
	}

	public static VideoCache getInstance() {
		if (mInstance == null) {
			mInstance = new VideoCache();
		}
		return mInstance;
	}

	/**
	 * Returns the cached path only if a row exists, its path is non-empty and the file is on disk.
	 * Unlike loadVideo, it leaves a stale row in place.
	 */
	public String getVideoPath(String aVideoUrl) {
		String path = VideoCacheInfoStorage.getInstance().getCache(aVideoUrl);
		if (path != null && path.length() > 0) {
			File tFile = new File(path);
			if (tFile.exists() == false) {
				path = null;
			}
		} else {
			path = null;
		}

		return path;
	}

	public void loadVideo(final String aVideoUrl,
			VideoCacheInterface aVideoCacheInterface) {
		String path = VideoCacheInfoStorage.getInstance().getCache(aVideoUrl);
		if (path != null && path.length() > 0) {
			File tFile = new File(path);
			if (tFile.exists()) {
				if (aVideoCacheInterface != null) {
					aVideoCacheInterface.onFinish(aVideoUrl, path);
				}

				return;
			} else {
				// The file is gone, so the stale mapping is dropped and the video is downloaded
				// again.
				VideoCacheInfoStorage.getInstance().deleteCache(aVideoUrl);
			}
		}

		// The pool is created on first use and created again if it has been shut down.
		if (mFixedThreadPool == null || mFixedThreadPool.isShutdown()) {
			mFixedThreadPool = Executors
					.newFixedThreadPool(THREAD_POOL_MAX_SIZE);
		}

		// A URL already in flight starts no second task, and the new listener is not stored, so
		// only the first listener hears the result.
		if (mInterface.containsKey(aVideoUrl) == false) {
			mInterface.put(aVideoUrl, aVideoCacheInterface);
			mFixedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					download(mHandler, aVideoUrl);
				}
			});
		}
	}

	public void onLoading(String aUrl, int aPercent) {
		VideoCacheInterface tVideoCacheInterface = mInterface.get(aUrl);
		if (tVideoCacheInterface != null) {
			tVideoCacheInterface.onLoading(aUrl, aPercent);
		}
	}

	public void onFail(String aUrl) {
		VideoCacheInterface tVideoCacheInterface = mInterface.remove(aUrl);
		if (tVideoCacheInterface != null) {
			tVideoCacheInterface.onFail(aUrl);
		}
	}
	
	public void onFinish(String aUrl, String aPath) {
		VideoCacheInterface tVideoCacheInterface = mInterface.remove(aUrl);
		if (tVideoCacheInterface != null) {
			tVideoCacheInterface.onFinish(aUrl, aPath);
		}

		// Stored even when no listener was registered, so the next loadVideo finds the file.
		VideoCacheInfoStorage.getInstance().setCache(aUrl, aPath);
	}

	private void download(Handler mHandler, String downloadUrl) {
		if (mHandler == null || downloadUrl == null) {
			sendMessage(mHandler, downloadUrl, -1, 0, 0, null);
			return;
		}

		URL url = null;
		InputStream inputStream = null;
		BufferedOutputStream bufferOutStream = null;
		URLConnection connection = null;

		int length = -1;
		int downProgress = 0;
		int fileSize = 0;
		// True only around opening, writing, flushing and closing the output file, so an
		// IOException there is reported as -5 and any other as -1.
		boolean writing = false;
		try {
			url = new URL(downloadUrl);
			connection = url.openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.connect();
			inputStream = connection.getInputStream();
			fileSize = connection.getContentLength();
			// getContentLength gives -1 when the length is unknown, and that is treated as
			// failure, since the total is needed to compute the percent.
			if (fileSize < 1 || inputStream == null) {
				sendMessage(mHandler, downloadUrl, -1, fileSize, downProgress,
						null);
				return;
			}

			String aPath = ChatUtils.getVideoPath();
			sendMessage(mHandler, downloadUrl, 1, fileSize, downProgress, null);

			File downloadFile = new File(aPath);
			// An existing file at the target path is reported as code -2, which handleMessage
			// treats as a failure, rather than being overwritten.
			if (downloadFile.exists()) {
				sendMessage(mHandler, downloadUrl, -2, fileSize, downProgress,
						downloadFile.getAbsolutePath());
				return;
			}

			if (downloadFile.createNewFile()) {
				// 8192-byte buffer (1024 shifted left by 3).
				byte[] buffer = new byte[1024 << 3];
				writing = true;
				bufferOutStream = new BufferedOutputStream(
						new FileOutputStream(downloadFile));
				writing = false;
				while ((length = inputStream.read(buffer)) != -1) {
					writing = true;
					bufferOutStream.write(buffer, 0, length);
					writing = false;
					downProgress += length;

					// A progress message is posted after every chunk that is read.
					sendMessage(mHandler, downloadUrl, 2, fileSize,
							downProgress, downloadFile.getAbsolutePath());
				}
				writing = true;
				bufferOutStream.flush();
				bufferOutStream.close();
				writing = false;
				inputStream.close();

				sendMessage(mHandler, downloadUrl, 0, fileSize, downProgress,
						downloadFile.getAbsolutePath());
			} else {
				sendMessage(mHandler, downloadUrl, -3, fileSize, downProgress,
						null);
				return;
			}

		} catch (IOException e) {
			sendMessage(mHandler, downloadUrl, writing ? -5 : -1, 0, 0, null);
		} finally {
			// Closes both streams again on every way out, ignoring close errors so they cannot
			// replace the result already sent.
			try {
				if (bufferOutStream != null) {
					bufferOutStream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void sendMessage(Handler mHandler, String aUrl, int msgWhat,
			int fileSize, int downProgress, String imageFilePath) {
		// Fills the Bundle keys that handleMessage reads; the path is null for failures and for
		// the start message.
		Message msg = mHandler.obtainMessage();
		msg.what = msgWhat;

		Bundle data = msg.getData();
		data.putString("URL", aUrl);
		data.putInt("FILE_SIZE", fileSize);
		data.putInt("DOWN_PROGRESS", downProgress);
		data.putString("FILE_CACHE_PATH", imageFilePath);
		mHandler.sendMessage(msg);
	}
}
