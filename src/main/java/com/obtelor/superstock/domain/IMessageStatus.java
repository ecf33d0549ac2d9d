package com.obtelor.superstock.domain;

/**
 * 即时消息状态
 */
public enum IMessageStatus {

    /**
     * 初始化, 未联网时
     */
    init,

    /**
     * 失败
     */
    failed,

    /**
     * 发送, 发送未知时
     */
    send,

    /**
     * 已收到
     */
    received,

    /**
     * 已回执
     */
    receipt,

    /**
     * 成功
     */
    success,

}
