/* Stand-in for the social sharing SDK's entry point: takes initSDK; no sharing platform is part of this build. */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
	private ShareSDK() {
	}

	public static void initSDK(Context aContext) {
	}
}
