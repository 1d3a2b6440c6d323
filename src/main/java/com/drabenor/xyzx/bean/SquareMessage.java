/*
 * Serializable, which also needs its nested MessagePath list and ShareUser to be Serializable, and
 * both are. Only isLike has a setter; the counters look, like and comment stay as parsed.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广场动态：type 0 为图片，其它为视频；like、comment 为点赞数与评论数，isLike 为本人是否已点赞
 */
public class SquareMessage implements Serializable {
    private String shareId;
    private String owner;
    private String content;
    private String location;
    private int type;
    private List<MessagePath> dfsPath;
    private int look;
    private int like;
    private boolean isLike;
    private int comment;
    private long sTime;
    private ShareUser user;

    public String getShareId() {
        return shareId;
    }

    public String getOwner() {
        return owner;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this post.
     */
    public List<MessagePath> getDfsPath() {
        return dfsPath;
    }

    public int getLook() {
        return look;
    }

    public int getLike() {
        return like;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * Changes only the viewer's flag; the like count from getLike is not adjusted.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public int getComment() {
        return comment;
    }

    /**
     * Getter for field sTime, returned as parsed with no unit conversion.
     */
    public long getsTime() {
        return sTime;
    }

    public ShareUser getUser() {
        return user;
    }
}
