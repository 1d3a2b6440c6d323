package com.drabenor.xyzx.constant;

/**
 * 前视记录仪（Android 设备）的文件约定
 */
public class XiaoYuApi {
    /**
     * Locked (event) videos carry this in their file name, as MiniAPi.LOCK_VIDEO_HEAD does for the
     * Mini DV.
     */
    public static final String LOCK_VIDEO_HEAD = "LOCK";
}
