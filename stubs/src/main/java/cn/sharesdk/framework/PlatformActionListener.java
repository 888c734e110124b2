/* Stand-in for the social sharing SDK's result listener of a platform action. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform aPlatform, int aAction, HashMap<String, Object> aResult);

	void onError(Platform aPlatform, int aAction, Throwable aThrowable);

	void onCancel(Platform aPlatform, int aAction);
}
