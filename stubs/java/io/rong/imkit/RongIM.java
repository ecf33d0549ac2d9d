// Stand-in for the RongCloud IM SDK (io.rong.imkit.RongIM): the kit's entry point over the in-memory
// RongIMClient; its customer-service chat opens the app's own Chat screen.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {
	/** 本替身没有自己的会话界面，用 app 的聊天界面 */
	private static final String CHAT_ACTIVITY = "com.obtelor.superstock.activity.Chat";

	private static final RongIM instance = new RongIM();

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	/**
	 * 打开与客服 customerServiceId 的私聊（extras "username"、"name"、"type"）。
	 */
	public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
		Intent intent = new Intent();
		intent.setClassName(context, CHAT_ACTIVITY);
		intent.putExtra("username", customerServiceId);
		intent.putExtra("name", title);
		intent.putExtra("type", Conversation.ConversationType.PRIVATE);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
