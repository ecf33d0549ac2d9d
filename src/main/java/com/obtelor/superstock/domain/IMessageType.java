/*
 * Kinds of instant message: chat, notice, or a receipt acknowledging another message.
 */
package com.obtelor.superstock.domain;

/**
 * 即时消息类型
 */
public enum IMessageType {

    /**
     * 聊天
     */
    chat,

    /**
     * 公告
     */
    notice,

    receipt,

}
