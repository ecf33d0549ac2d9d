/*
 * Models an instant message that the local store persists through its @NeedStore fields, with
 * factories for each direction of traffic. sendMessage builds outgoing chat, voice and picture
 * messages with status init. Incoming JSON becomes a message marked success and received.
 * receiptMessage answers a message with one that carries the same uuid back to its sender. Each
 * new instance gets its time and uuid from MessageUtil at construction.
 */
package com.obtelor.superstock.domain;

import com.google.gson.Gson;
import com.obtelor.superstock.utils.MessageUtil;

import me.mivador.core.dao.annotation.NeedStore;
import me.mivador.core.dao.domain.DomainObject;

/**
 * 即时消息
 */
public class IMessage extends DomainObject {

    @NeedStore
    private String from;

    @NeedStore
    private String to;

    @NeedStore
    private String fromName;

    @NeedStore
    private String content;

    @NeedStore
    private IMessageType type;

    /**
     * Stored under message_status and indexed; DbDao.updateMessageStatusByUuid writes to this
     * column.
     */
    @NeedStore(name = "message_status", index = true)
    private IMessageStatus status;

    @NeedStore
    private int time = MessageUtil.createTime();

    /**
     * Message Id
     */
    @NeedStore(name = "_msg_uuid", index = true)
    private String uuid = MessageUtil.createId();

    /**
     * 是否接收
     */
    @NeedStore
    private boolean received = false;

    public IMessage() {
    }

    /**
     * Leaves type and status null and fromName unset; the factories below fill them in.
     */
    public IMessage(String from, String to, String content) {
        this.from = from;
        this.to = to;
        this.content = content;
    }

    /**
     * 语音消息
     *
     * @param from     发送人
     * @param fromName 发送人名字
     * @param to       接收人
     * @param url      语音路径
     * @return 消息
     */
    public static IMessage voiceMessage(String from, String fromName, String to, String url) {
        // Wraps the path as content, so url a.amr becomes [voice:a.amr]; pictures use the
        // [img:...] form the same way.
        return sendMessage(from, fromName, to, String.format("[voice:%s]", url));
    }

    /**
     * 图片消息
     *
     * @param from     发送人
     * @param fromName 发送人名字
     * @param to       接收人
     * @param url      图片路径
     * @return 消息
     */
    public static IMessage pictureMessage(String from, String fromName, String to, String url) {
        return sendMessage(from, fromName, to, String.format("[img:%s]", url));
    }

    /**
     * 发送消息
     *
     * @param from     发送人
     * @param fromName 发送人名字
     * @param to       接收人
     * @param content  内容
     * @return 消息
     */
    public static IMessage sendMessage(String from, String fromName, String to, String content) {
        IMessage message = new IMessage(from, to, content);
        message.setFromName(fromName);
        // Every outgoing message, including voice and picture messages, is of chat type and starts
        // in init status.
        message.setType(IMessageType.chat);
        message.setStatus(IMessageStatus.init);
        return message;
    }

    /**
     * 接收消息
     *
     * @param body 消息内容
     * @return 消息
     */
    public static IMessage receiveMessage(String body) {
        Gson gson = new Gson();
        // Gson uses the public no-argument constructor, so a uuid or time that is absent from the
        // body keeps the freshly generated value.
        IMessage iMessage = gson.fromJson(body, IMessage.class);

        // Status and received are forced after parsing, overriding whatever the body carried.
        iMessage.setStatus(IMessageStatus.success);
        iMessage.setReceived(true);

        return (IMessage) iMessage.clone();
    }

    public static IMessage receiptMessage(IMessage iMessage) {
        // Swaps from and to so the receipt goes back to the original sender, with no content.
        IMessage msg = new IMessage(iMessage.getTo(), iMessage.getFrom(), null);
        msg.setType(IMessageType.receipt);
        // Reusing the original uuid lets the sender match the receipt to the message it
        // acknowledges; status stays null.
        msg.setUuid(iMessage.getUuid());
        msg.setReceived(true);
        return msg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public IMessageType getType() {
        return type;
    }

    public void setType(IMessageType type) {
        this.type = type;
    }

    public IMessageStatus getStatus() {
        return status;
    }

    public void setStatus(IMessageStatus status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }
}
