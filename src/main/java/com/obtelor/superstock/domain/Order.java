/*
 * Read-only order from the server. Recharge copies its number, subject and amount into the Alipay
 * order string.
 */
package com.obtelor.superstock.domain;

/**
 * 充值订单（GET_ORDER 返回的 data）
 */
public class Order {

    /**
     * 订单号（商户网站唯一订单号）
     */
    private String orderNo;

    /**
     * 商品名称
     */
    private String subject;

    /**
     * 金额（元）
     */
    private String money;

    public String getOrderNo() {
        return orderNo;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Kept as a string and written into total_fee unchanged.
     */
    public String getMoney() {
        return money;
    }
}
