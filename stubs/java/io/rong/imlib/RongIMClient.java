// Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient): its cloud can't be had here, so the
// client keeps conversations and messages in memory for this process. connect() accepts any non-empty
// token (the token is taken as the connected user's id); sendMessage() needs a connection and stores
// the message as sent. Two static calls play the cloud: receiveFromCloud() delivers a text message
// from another user, kickFromCloud() signs this client off as if the account logged in elsewhere.
// Callbacks and listeners run on the calling thread, before the call returns.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

	public enum ErrorCode {
		/** 未连接时发送消息 */
		NOT_CONNECTED
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public static abstract class SendMessageCallback {
		public abstract void onError(Integer messageId, ErrorCode errorCode);

		public abstract void onSuccess(Integer messageId);
	}

	public interface OnReceiveMessageListener {
		/**
		 * @param left 本次投递中其后还剩的消息数
		 */
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	private static final RongIMClient instance = new RongIMClient();
	private static OnReceiveMessageListener receiveMessageListener;
	private static ConnectionStatusListener connectionStatusListener;

	/** key: 会话类型 + targetId */
	private final Map<String, Conversation> conversations = new HashMap<String, Conversation>();
	/** 每个会话的消息，旧的在前 */
	private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private String currentUserId;
	private int nextMessageId = 1;

	public static RongIMClient getInstance() {
		return instance;
	}

	/**
	 * 空 token 回调 onTokenIncorrect；否则以 token 作为当前用户 id 连上，回调 onSuccess(userId)。
	 */
	public static void connect(String token, ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			callback.onTokenIncorrect();
			return;
		}
		synchronized (instance) {
			instance.currentUserId = token;
		}
		notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		callback.onSuccess(token);
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	/**
	 * Plays the cloud delivering a private text message from another user: stores it as received in
	 * the conversation with senderUserId (unread count +1, latest message and time updated) and, while
	 * this client is connected, calls the receive listener. Picture messages are text in
	 * MessageUtil's "[img:path]" form.
	 *
	 * @param senderUserName shown as the conversation's sender name; may be null
	 * @return the stored message
	 */
	public static Message receiveFromCloud(String senderUserId, String senderUserName, String text) {
		Message message;
		OnReceiveMessageListener listener;
		synchronized (instance) {
			message = instance.store(Conversation.ConversationType.PRIVATE, senderUserId, senderUserId,
					senderUserName, Message.MessageDirection.RECEIVE, TextMessage.obtain(text));
			listener = instance.currentUserId != null ? receiveMessageListener : null;
		}
		if (listener != null)
			listener.onReceived(message, 0);
		return message;
	}

	/**
	 * Plays the cloud signing this client off because the account connected on another device:
	 * disconnects and reports KICKED_OFFLINE_BY_OTHER_CLIENT to the connection-status listener.
	 *
	 * @return false when the client was not connected (nothing happens then)
	 */
	public static boolean kickFromCloud() {
		synchronized (instance) {
			if (instance.currentUserId == null)
				return false;
			instance.currentUserId = null;
		}
		notifyStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		return true;
	}

	private static void notifyStatus(ConnectionStatusListener.ConnectionStatus status) {
		ConnectionStatusListener listener = connectionStatusListener;
		if (listener != null)
			listener.onChanged(status);
	}

	/**
	 * 断开连接；已存的会话和消息保留。
	 */
	public void logout() {
		synchronized (this) {
			if (currentUserId == null)
				return;
			currentUserId = null;
		}
		notifyStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	/**
	 * 已连接时存为发出的消息并回调 onSuccess(messageId)；未连接时不存，回调 onError(-1, NOT_CONNECTED)。
	 * pushContent / pushData 是给推送服务的，本替身没有推送。
	 */
	public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, SendMessageCallback callback) {
		Message message = null;
		synchronized (this) {
			if (currentUserId != null)
				message = store(type, targetId, currentUserId, null, Message.MessageDirection.SEND, content);
		}
		if (message == null) {
			if (callback != null)
				callback.onError(-1, ErrorCode.NOT_CONNECTED);
			return null;
		}
		if (callback != null)
			callback.onSuccess(message.getMessageId());
		return message;
	}

	/**
	 * 所有会话，最新消息最近的在前。
	 */
	public synchronized List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>(conversations.values());
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return lastMessageId(b) - lastMessageId(a);
			}
		});
		return list;
	}

	/**
	 * @return null when there is no such conversation
	 */
	public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
		return conversations.get(key(type, targetId));
	}

	/**
	 * 删除会话及其消息。
	 */
	public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
		messages.remove(key(type, targetId));
		return conversations.remove(key(type, targetId)) != null;
	}

	public synchronized boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		Conversation conversation = conversations.get(key(type, targetId));
		if (conversation == null)
			return false;
		conversation.setUnreadMessageCount(0);
		return true;
	}

	public synchronized int getTotalUnreadCount() {
		int count = 0;
		for (Conversation conversation : conversations.values())
			count += conversation.getUnreadMessageCount();
		return count;
	}

	/**
	 * 会话的全部消息，旧的在前；没有该会话时为空列表。
	 */
	public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = messages.get(key(type, targetId));
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	private Message store(Conversation.ConversationType type, String targetId, String senderUserId,
			String senderUserName, Message.MessageDirection direction, MessageContent content) {
		String key = key(type, targetId);
		Conversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new Conversation(type, targetId);
			conversations.put(key, conversation);
			messages.put(key, new ArrayList<Message>());
		}
		Message message = new Message(nextMessageId++, type, targetId, senderUserId, direction, content,
				System.currentTimeMillis());
		messages.get(key).add(message);
		conversation.setLatestMessage(content);
		conversation.setSenderUserId(senderUserId);
		conversation.setSenderUserName(senderUserName);
		conversation.setReceivedTime(message.getSentTime());
		if (direction == Message.MessageDirection.RECEIVE)
			conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
		return message;
	}

	private int lastMessageId(Conversation conversation) {
		List<Message> list = messages.get(key(conversation.getConversationType(), conversation.getTargetId()));
		return list.get(list.size() - 1).getMessageId();
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.name() + ":" + targetId;
	}
}
