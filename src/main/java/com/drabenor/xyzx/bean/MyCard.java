/*
 * Serializable card entry made of public fields that also have accessors. Its only constructor
 * takes all six values, so no instance can be created empty. toString prints just the resource
 * URL.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * 类名：卡片信息
 */
public class MyCard implements Serializable {

    /**
     * cardType and devicIsOnline are boxed Integers, so they can be null and throw
     * NullPointerException when unboxed into an int. Their codes are not defined here.
     */
    public Integer cardType;
    public String resoureUrl;
    public String deviceId;
    public Integer devicIsOnline;
    /**
     * Boxed Long, so it can be null. The class gives it no unit.
     */
    public Long cardTime;
    public String trumImgPath;


    /**
     * Arguments are stored unchanged in the same order as the fields. Passing null is allowed for
     * any of them.
     */
    public MyCard(Integer cardType, String resoureUrl, String deviceId, Integer devicIsOnline, Long cardTime, String trumImgPath) {
        this.cardType = cardType;
        this.resoureUrl = resoureUrl;
        this.deviceId = deviceId;
        this.devicIsOnline = devicIsOnline;
        this.cardTime = cardTime;
        this.trumImgPath = trumImgPath;
    }

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public String getResoureUrl() {
        return resoureUrl;
    }

    public void setResoureUrl(String resoureUrl) {
        this.resoureUrl = resoureUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTrumImgPath() {
        return trumImgPath;
    }

    public void setTrumImgPath(String trumImgPath) {
        this.trumImgPath = trumImgPath;
    }

    public Integer getDevicIsOnline() {
        return devicIsOnline;
    }

    public void setDevicIsOnline(Integer devicIsOnline) {
        this.devicIsOnline = devicIsOnline;
    }

    public Long getCardTime() {
        return cardTime;
    }

    public void setCardTime(Long cardTime) {
        this.cardTime = cardTime;
    }

    /**
     * Prints only resoureUrl and ignores the other five fields.
     */
    @Override
    public String toString() {
        return "MyCard{" +
                "resoureUrl='" + resoureUrl +
                '}';
    }
}
