/*
 * Serializable record of one comment on a share. It holds the message text, comment id, reply
 * name, replier and replier id, a time value, the share id, the poster and an attached ShareUser.
 * It has only plain getters and setters. toString lists every field except replyerId.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

public class Comment implements Serializable {
    private String msg;
    private String cmtId;
    private String replyName;
    private String replyer;
    /**
     * Boxed Long, so it is null until set. toString wraps it in quotes like the string fields,
     * which prints 'null' when it is unset.
     */
    private Long cTime;
    private String shareId;
    private String poster;
    private String replyerId;
    /**
     * Printed by toString through ShareUser's own toString. Because Comment is Serializable,
     * serializing a comment whose user is set requires ShareUser to be serializable as well;
     * otherwise Java throws NotSerializableException.
     */
    private ShareUser user;

    public String getReplyerId() {
        return replyerId;
    }

    public void setReplyerId(String replyerId) {
        this.replyerId = replyerId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCmtId() {
        return cmtId;
    }

    public void setCmtId(String cmtId) {
        this.cmtId = cmtId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getReplyer() {
        return replyer;
    }

    public void setReplyer(String replyer) {
        this.replyer = replyer;
    }

    /**
     * The accessors for cTime keep the field's lower-case c after get and set.
     */
    public Long getcTime() {
        return cTime;
    }

    public void setcTime(Long cTime) {
        this.cTime = cTime;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public ShareUser getUser() {
        return user;
    }

    public void setUser(ShareUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "msg='" + msg + '\'' +
                ", cmtId='" + cmtId + '\'' +
                ", replyName='" + replyName + '\'' +
                ", replyer='" + replyer + '\'' +
                ", cTime='" + cTime + '\'' +
                ", shareId='" + shareId + '\'' +
                ", poster='" + poster + '\'' +
                ", user=" + user +
                '}';
    }
}
