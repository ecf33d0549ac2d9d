/*
 * Local record of a login account. Fields marked NeedStore are persisted through the DomainObject
 * store, for which Application registers this class. The id inherited from DomainObject serves as
 * the user id, as Recharge uses it. It holds mobile, password and name, plus an Alipay account and
 * that account's holder name.
 */
package com.obtelor.superstock.domain;

import me.mivador.core.dao.annotation.NeedStore;
import me.mivador.core.dao.domain.DomainObject;

/**
 * 本地保存的登录账号，id 为用户 id
 */
public class AccountInfo extends DomainObject {

    @NeedStore
    private String mobile;

    @NeedStore
    private String password;

    @NeedStore
    private String name;

    /**
     * 支付宝账号
     */
    @NeedStore
    private String alipay;

    /**
     * 支付宝账号姓名
     */
    @NeedStore
    private String alipay_name;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    /**
     * Getter and setter names keep the underscore of the field they wrap.
     */
    public String getAlipay_name() {
        return alipay_name;
    }

    public void setAlipay_name(String alipay_name) {
        this.alipay_name = alipay_name;
    }
}
