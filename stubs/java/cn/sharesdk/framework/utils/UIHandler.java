// Stand-in for ShareSDK's UIHandler: runs a Handler.Callback on the main thread after a delay.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

	/**
	 * Posts an empty message with the given what to the main looper; after delay ms the callback
	 * handles it there.
	 */
	public static boolean sendEmptyMessageDelayed(int what, long delay, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessageDelayed(what, delay);
	}
}
