/*
 * Carries sign-up data between registration screens as a Serializable extra. The phone is fixed at
 * construction, and later steps fill in the password, nickname and birth date through setters.
 */
package com.obtelor.superstock.domain;

import java.io.Serializable;

/**
 * 注册过程中逐步填写的信息：手机号、密码、昵称、出生日期
 */
public class RegistrationKey implements Serializable {

    private String phone;

    private String pass;

    private String nickName;

    private String age;

    public RegistrationKey(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
