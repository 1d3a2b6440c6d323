/*
 * Mutable bean with a getter and setter for every field, so a parser or caller can fill or change
 * any of them after construction.
 */
package com.drabenor.xyzx.bean;

/**
 * 动态的一个点赞：点赞人 uuid，username、picture 为 Base64 编码
 */
public class Thumb {
    private String uuid;
    private String username;
    private String picture;
    /**
     * Raw time value of the like as parsed; this class fixes no unit for it.
     */
    private long timeStamp;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
