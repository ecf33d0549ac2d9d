/*
 * Watches the close-system-dialogs broadcast and turns its reason extra into callbacks: homekey
 * calls onHomePressed and recentapps calls onHomeLongPressed. A listener must be set before
 * startWatch, because the receiver is only created in setOnHomePressedListener. stopWatch
 * unregisters the receiver.
 */
package com.obtelor.superstock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 通过 ACTION_CLOSE_SYSTEM_DIALOGS 广播监听 Home 键（reason 为 homekey）和最近任务键（recentapps）。
 */
public class HomeListener {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerReceiver mReceiver;

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	public HomeListener(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		mReceiver = new InnerReceiver();
	}

	public void startWatch() {
		// With no listener set there is no receiver, so startWatch does nothing.
		if (mReceiver != null)
			mContext.registerReceiver(mReceiver, mFilter);
	}

	public void stopWatch() {
		if (mReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Catching it lets stopWatch be called twice, or without a prior
			// startWatch.
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				// 未注册过
			}
		}
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null)
				return;
			// Any other reason, or a missing extra, triggers no callback.
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				mListener.onHomePressed();
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
