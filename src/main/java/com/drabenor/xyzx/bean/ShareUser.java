/*
 * Serializable publisher profile carried inside SquareMessage. label can only be read. nickName,
 * headImg and eachFan have setters, so they can change after parsing, and the two text fields keep
 * their encoded form here.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * 广场动态与评论的发布者；nickName、headImg 为 Base64 编码
 */
public class ShareUser implements Serializable {
    private String nickName;
    private String headImg;
    private String label;
    private int eachFan;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getLabel() {
        return label;
    }

    public int getEachFan() {
        return eachFan;
    }

    public void setEachFan(int eachFan) {
        this.eachFan = eachFan;
    }
}
