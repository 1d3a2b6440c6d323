/*
 * Serializable profile of one entry in a follow list: id, avatar, name, follow, fan and view
 * counts, and a mutual-follow value. It has the same seven fields as Personal, without timeStamp.
 * It offers plain accessors and a toString covering all seven fields.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * 广场 关注列表
 */
public class SquareUser implements Serializable {
    private String flwerId; //创建人id
    private String flwerImg;  //头像
    private String flwerName;  //姓名
    /**
     * The counts are primitive ints, so they read 0 when unset. A 32-bit int holds counts up to
     * 2,147,483,647.
     */
    private int followSize;   //关注量
    private int fanSize;    //粉丝量
    private int lookedSize;   //立即浏览量
    /**
     * Stored as an int rather than a boolean. Its possible values are not fixed here.
     */
    private int eachFan;  //互为关注

    public String getFlwerId() {
        return flwerId;
    }

    public void setFlwerId(String flwerId) {
        this.flwerId = flwerId;
    }

    public String getFlwerImg() {
        return flwerImg;
    }

    public void setFlwerImg(String flwerImg) {
        this.flwerImg = flwerImg;
    }

    public String getFlwerName() {
        return flwerName;
    }

    public void setFlwerName(String flwerName) {
        this.flwerName = flwerName;
    }

    public int getFollowSize() {
        return followSize;
    }

    public void setFollowSize(int followSize) {
        this.followSize = followSize;
    }

    public int getFanSize() {
        return fanSize;
    }

    public void setFanSize(int fanSize) {
        this.fanSize = fanSize;
    }

    public int getLookedSize() {
        return lookedSize;
    }

    public void setLookedSize(int lookedSize) {
        this.lookedSize = lookedSize;
    }

    public int getEachFan() {
        return eachFan;
    }

    public void setEachFan(int eachFan) {
        this.eachFan = eachFan;
    }

    /**
     * Lists all seven fields. The three String fields are quoted; the int counts print bare.
     */
    @Override
    public String toString() {
        return "SquareUser{" +
                "flwerId='" + flwerId + '\'' +
                ", flwerImg='" + flwerImg + '\'' +
                ", flwerName='" + flwerName + '\'' +
                ", followSize=" + followSize +
                ", fanSize=" + fanSize +
                ", lookedSize=" + lookedSize +
                ", eachFan=" + eachFan +
                '}';
    }
}
