package com.drabenor.xyzx.constant;

import android.os.Environment;

/**
 * 从记录仪保存到手机的图片、视频目录（以 / 结尾，直接拼文件名）
 */
public class SettingsContant {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/xyzx/";
    public static final String DOWN_LOAD_PIC_RES = ROOT + "picture/";
    public static final String DOWN_LOAD_VID_RES = ROOT + "video/";
    public static final String DOWN_LOAD_MINI_PIC_RES = ROOT + "mini/picture/";
    public static final String DOWN_LOAD_MINI_VID_RES = ROOT + "mini/video/";
}
