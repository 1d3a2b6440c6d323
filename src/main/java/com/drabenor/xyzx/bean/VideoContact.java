/*
 * Read-only contact bean. authScore can carry several grants at once, so test each with a mask.
 * For example, 0xE0 grants all three, and (authScore & 0x80) != 0 means emergency contact.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * 亲友授权的用户：username、picture 为 Base64 编码；authScore 为权限位（0x80 紧急联系人，
 * 0x40 车辆位置，0x20 视频通话）；online 0 离线，其它在线
 */
public class VideoContact implements Serializable {
    private String uuid;
    private String username;
    private String picture;
    private int authScore;
    private int online;
    private boolean redTag;

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getPicture() {
        return picture;
    }

    public int getAuthScore() {
        return authScore;
    }

    public int getOnline() {
        return online;
    }

    public boolean isRedTag() {
        return redTag;
    }
}
