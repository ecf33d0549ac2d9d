// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent): base type of a message's content.
package io.rong.imlib.model;

/**
 * 消息内容的基类；本替身只有 {@link io.rong.message.TextMessage} 一种内容。
 */
public abstract class MessageContent {
}
