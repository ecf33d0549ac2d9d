/*
 * One recharge rule: id, display name and amount, all read-only. Only the click flag, which the UI
 * uses, can change.
 */
package com.obtelor.superstock.domain;

/**
 * 充值规则（GET_PAY_RULE 返回的 data 列表项）
 */
public class GoldExchangeRulesItem {

    /**
     * Sent as a string in the order request from Recharge.createOrder.
     */
    private int id;

    /**
     * 规则名称（显示用）
     */
    private String coins;

    /**
     * 金额（元）
     */
    private String money;

    /**
     * 是否选中（仅界面使用）
     */
    private boolean click;

    public int getId() {
        return id;
    }

    public String getCoins() {
        return coins;
    }

    public String getMoney() {
        return money;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
