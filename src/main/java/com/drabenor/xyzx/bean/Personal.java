/*
 * Holds a profile's view, follow and fan counts along with one follower's id, image and name, a
 * mutual-follow value and a time value. It has the same fields as SquareUser plus timeStamp, but
 * it is not Serializable and has no toString. Every int reads 0 until it is set.
 */
package com.drabenor.xyzx.bean;

public class Personal {

    private int lookedSize;
    private int followSize;
    private int fanSize;
    private String flwerId;
    private String flwerImg;
    private String flwerName;
    /**
     * An int rather than a boolean. The values it can take are not defined here.
     */
    private int eachFan;
    /**
     * A 32-bit int tops out at 2,147,483,647. A count of milliseconds since the epoch is far
     * larger and cannot be held here, so only values within int range fit.
     */
    private int timeStamp;

    public int getEachFan() {
        return eachFan;
    }

    public void setEachFan(int eachFan) {
        this.eachFan = eachFan;
    }

    public int getFanSize() {
        return fanSize;
    }

    public void setFanSize(int fanSize) {
        this.fanSize = fanSize;
    }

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

    public int getLookedSize() {
        return lookedSize;
    }

    public void setLookedSize(int lookedSize) {
        this.lookedSize = lookedSize;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
