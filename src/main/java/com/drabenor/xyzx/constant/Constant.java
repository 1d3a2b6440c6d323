package com.drabenor.xyzx.constant;

public class Constant {
    /**
     * 保存应用信息的 SharedPreferences 文件名
     */
    public static final String APPInfo = "APPInfo";
    public static final String FIRST_INSTALL = "first_install";
    public static final String HTTPHEADER = "http_header";
    public static final String SHAREDPREFRENCE_USER = "user";
    public static final String SHAREDPREFRENCE_DEVICEINFO = "device_info";
    public static final String SYSTEMTYPE = "system_type";
    /**
     * 用户协议
     */
    public static final String XIEYIURL = "http://app.service.example/pages/user_agreement.html";
}
