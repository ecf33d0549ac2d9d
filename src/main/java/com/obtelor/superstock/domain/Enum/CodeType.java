/*
 * Names the purpose of a verification code: registration, payment or password reset.
 */
package com.obtelor.superstock.domain.Enum;

public enum CodeType {
    reg,//注册
    payment,//充值
    pwd
    //忘记密码
    ;

    public String getName() {
        return this.name();
    }
}
