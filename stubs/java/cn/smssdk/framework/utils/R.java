// Stand-in for the Mob SMSSDK resource helper (cn.smssdk.framework.utils.R): looks the SDK's
// strings up by name in the app's own resources.
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {

	/**
	 * The id of the app's string resource with this name, 0 when there is none.
	 */
	public static int getStringRes(Context context, String name) {
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
