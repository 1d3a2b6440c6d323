/*
 * Fields are public, and getters cover only some of them. phone, email, phoneCode and openid are
 * read directly as fields, as App.logout does with phone and email.
 */
package com.drabenor.xyzx.bean;

/**
 * 登录用户，由登录返回的 data.user 解析
 */
public class User {
    public String uuid;
    public String phone;
    public String phoneCode;
    public String email;
    public String picture;
    public String username;
    public String openid;
    public int userType;
    public int active;

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * 0 普通用户，2 门店
     */
    public int getUserType() {
        return userType;
    }

    /**
     * 位 4：门店资料已完善
     */
    public int getActive() {
        return active;
    }
}
