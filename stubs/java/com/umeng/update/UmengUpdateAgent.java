// Stand-in for the Umeng update SDK: no update server exists here, so every check answers
// "no update" (status 1) on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	/**
	 * Answers the listener set at answer time with status 1 and a response without an update.
	 */
	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse response = new UpdateResponse(false, null, null);
				if (listener != null)
					listener.onUpdateReturned(STATUS_NO_UPDATE, response);
				if (autoPopup && response.hasUpdate)
					showUpdateDialog(context, response);
			}
		});
	}

	/**
	 * Shows the new version and its log; a response without an update shows nothing.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		if (updateInfo == null || !updateInfo.hasUpdate)
			return;
		new AlertDialog.Builder(context)
				.setTitle(updateInfo.version)
				.setMessage(updateInfo.updateLog)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
