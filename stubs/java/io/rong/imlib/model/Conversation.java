// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Conversation): one conversation of the in-memory store.
package io.rong.imlib.model;

/**
 * 一个会话：对方（targetId）、最新一条消息及其发送者和时间、未读数。
 * RongIMClient 收发消息时更新这些字段。
 */
public class Conversation {
	public enum ConversationType {
		PRIVATE
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String senderUserId;
	private String senderUserName;
	private MessageContent latestMessage;
	private int unreadMessageCount;
	private long receivedTime;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	/**
	 * 最新一条消息的发送者：收到的消息为对方，发出的消息为本机用户。
	 */
	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	/**
	 * 最新一条消息发送者的名字；云端投递时没给名字则为 null。
	 */
	public String getSenderUserName() {
		return senderUserName;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(MessageContent latestMessage) {
		this.latestMessage = latestMessage;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	/**
	 * 最新一条消息（收到或发出）的毫秒时间戳。
	 */
	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}
}
