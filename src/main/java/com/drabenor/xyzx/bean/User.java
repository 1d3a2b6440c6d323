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

    public String getUuid() {
        return uuid;
    }
}
