package com.drabenor.xyzx.constant;

import android.os.Environment;

/**
 * 从记录仪保存到手机的图片、视频目录（以 / 结尾，直接拼文件名）。The folder names are the ones the local album
 * (ListofProductActivity) looks for under xyzx.
 */
public class SettingsContant {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/xyzx/";
    public static final String DOWN_LOAD_PIC_RES = ROOT + "pic/";
    public static final String DOWN_LOAD_VID_RES = ROOT + "vid/";
    public static final String DOWN_LOAD_MINI_PIC_RES = ROOT + "pic_mini/";
    public static final String DOWN_LOAD_MINI_VID_RES = ROOT + "vid_mini/";
}
