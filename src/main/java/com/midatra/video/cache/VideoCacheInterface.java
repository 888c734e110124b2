/*
 * Callbacks, keyed by URL, for a video download's progress percent, finished local path or
 * failure.
 */
package com.midatra.video.cache;

public interface VideoCacheInterface {
	public void onLoading(String aUrl, int aPercent);

	public void onFinish(String aUrl, String aPath);

	public void onFail(String aUrl);
}
