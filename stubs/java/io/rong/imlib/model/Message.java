// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Message): one stored message of a conversation.
package io.rong.imlib.model;

/**
 * 会话中的一条消息。id 由 RongIMClient 的内存存储按顺序分配。
 */
public class Message {
	/**
	 * SEND 为本机用户发出的消息，RECEIVE 为云端投递来的消息。
	 */
	public enum MessageDirection {
		SEND, RECEIVE
	}

	private final int messageId;
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String senderUserId;
	private final MessageDirection messageDirection;
	private final MessageContent content;
	private final long sentTime;

	public Message(int messageId, Conversation.ConversationType conversationType, String targetId,
			String senderUserId, MessageDirection messageDirection, MessageContent content, long sentTime) {
		this.messageId = messageId;
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.senderUserId = senderUserId;
		this.messageDirection = messageDirection;
		this.content = content;
		this.sentTime = sentTime;
	}

	public int getMessageId() {
		return messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public MessageContent getContent() {
		return content;
	}

	/**
	 * 毫秒时间戳。
	 */
	public long getSentTime() {
		return sentTime;
	}
}
