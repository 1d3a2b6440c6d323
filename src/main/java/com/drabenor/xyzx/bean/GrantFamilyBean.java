/*
 * Carries one granted user's display name, avatar, permission value and uuid. It has plain
 * accessors and a toString that lists all four fields. Because it holds only Strings and an int,
 * default serialization needs nothing else.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * 类名：我的设备被授权的家庭用户列表 字段
 */
public class GrantFamilyBean implements Serializable {
    //被授权用户名称
    private String mUserName;
    //被授权用户头像
    private String mAvater;
    //被授权用户权限
    private int userPermission;
    //被授权用户编号
    private String uuid;

    /**
     * The accessor names keep the field's m prefix, as getmUserName and setmUserName.
     */
    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmAvater() {
        return mAvater;
    }

    public void setmAvater(String mAvater) {
        this.mAvater = mAvater;
    }

    /**
     * Primitive int, so it reads 0 when never set and is never null. This class does not define
     * what each number permits.
     */
    public int getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(int userPermission) {
        this.userPermission = userPermission;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "GrantFamilyBean{" +
                "mUserName='" + mUserName + '\'' +
                ", mAvater='" + mAvater + '\'' +
                ", userPermission=" + userPermission +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
