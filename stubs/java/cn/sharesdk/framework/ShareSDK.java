// Stand-in for the ShareSDK social sharing SDK: the app only initialises it and sets its network
// timeouts; nothing is shared through it, so these calls have nothing to do.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}
}
