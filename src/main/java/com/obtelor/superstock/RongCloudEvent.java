/*
 * Turns RongIMClient callbacks into app broadcasts and notifications. init creates one instance
 * holding the application context, and setOtherListener registers it as both the message listener
 * and the connection-status listener. Each received message is sent as an ordered broadcast. When
 * the msg_notification preference is on (default true), it is also posted as a notification that
 * opens MainActivity. Being kicked offline by another client becomes a plain broadcast. init must
 * run before getInstance returns an instance, and setOtherListener must be called before any
 * callback arrives.
 */
package com.obtelor.superstock;

import android.content.Context;
import android.content.Intent;

import com.obtelor.superstock.activity.MainActivity;
import com.obtelor.superstock.utils.MessageUtil;
import com.obtelor.superstock.utils.NotificationUtil;
import com.obtelor.superstock.utils.UserUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import me.mivador.core.android.ActivityGlobal;

/**
 * 融云事件：收到消息时发有序广播 "action_demo_receive_message"（extras "from"、"msgid"），
 * 开启了消息通知（msg_notification）时再发一条通知；被其他设备挤下线时发广播
 * "com.obtelor.yaoji.CONNECTION_CONFLICT"。
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,
		RongIMClient.ConnectionStatusListener {
	public static final String ACTION_RECEIVE_MESSAGE = "action_demo_receive_message";
	public static final String ACTION_CONNECTION_CONFLICT = "com.obtelor.yaoji.CONNECTION_CONFLICT";
	/**
	 * 新消息通知的 id，MainActivity 回到前台时取消它。
	 */
	public static final int NOTIFICATION_ID = Integer.MAX_VALUE;

	/**
	 * Assigned only inside the synchronized block in init. The first context passed wins, and
	 * later init calls change nothing.
	 */
	private static RongCloudEvent mRongCloudInstance;
	private final Context mContext;

	private RongCloudEvent(Context context) {
		mContext = context;
	}

	public static void init(Context context) {
		if (mRongCloudInstance == null) {
			synchronized (RongCloudEvent.class) {
				// The second null check inside the lock stops two racing callers from each
				// creating an instance.
				if (mRongCloudInstance == null)
					mRongCloudInstance = new RongCloudEvent(context.getApplicationContext());
			}
		}
	}

	/**
	 * null until init(Context) has run.
	 */
	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * 设置接收消息和连接状态的监听，连接成功后调用。
	 */
	public void setOtherListener() {
		RongIMClient.setOnReceiveMessageListener(this);
		RongIMClient.setConnectionStatusListener(this);
	}

	@Override
	public boolean onReceived(Message message, int left) {
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.putExtra("from", message.getSenderUserId());
		// The message id travels as a String, so receivers must read it with getStringExtra.
		intent.putExtra("msgid", String.valueOf(message.getMessageId()));
		mContext.sendOrderedBroadcast(intent, null);

		if (ActivityGlobal.getSpBoolean("msg_notification", true)) {
			// Non-text content leaves the notification body empty. Text that MessageUtil
			// recognises as a picture is shown as [图片] instead of its raw form.
			String text = "";
			if (message.getContent() instanceof TextMessage) {
				text = ((TextMessage) message.getContent()).getContent();
				if (MessageUtil.isPictureMessage(text))
					text = "[图片]";
			}
			String title = UserUtils.getInstance(mContext).getShowMobileUserName(message.getSenderUserId());
			Intent mainIntent = new Intent(mContext, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Every message reuses NOTIFICATION_ID, so a new notification replaces the previous
			// one rather than stacking.
			NotificationUtil.notify(NOTIFICATION_ID, NotificationUtil.generateNotification(text, title, mainIntent));
		}
		return false;
	}

	@Override
	public void onChanged(ConnectionStatus status) {
		if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
			mContext.sendBroadcast(new Intent(ACTION_CONNECTION_CONFLICT));
		}
	}
}
