/*
 * Read-only user record with no setters or constructor, so its private fields can only be filled
 * by reflection, such as JSONParser.toObject matching JSON keys to these field names. Through that
 * parser a gender text that matches no UserSex constant leaves gender null, and a missing numeric
 * key leaves 0.
 */
package com.obtelor.superstock.domain;

import com.obtelor.superstock.domain.Enum.UserSex;

/**
 * 用户（USER_DETAIL、LOGIN 返回的 data）
 */
public class StockUser {

    private int id;

    private String name;

    private String mobile;

    private UserSex gender;

    /**
     * 会员到期时间（秒）
     */
    private int expired;

    /**
     * 融云 token
     */
    private String rongToken;

    /**
     * 是否可用（false 为违规被禁止）
     */
    private boolean active;

    /**
     * 邀请人 id，0 为未填写邀请码
     */
    private int inviteId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public UserSex getGender() {
        return gender;
    }

    public int getExpired() {
        return expired;
    }

    public String getRongToken() {
        return rongToken;
    }

    public boolean isActive() {
        return active;
    }

    public int getInviteId() {
        return inviteId;
    }
}
