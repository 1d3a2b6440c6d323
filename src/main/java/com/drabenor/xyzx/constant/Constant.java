/*
 * Holds shared preference keys and file names, plus two helpers that read the saved camera type
 * and current device through SpUtils. Both helpers use App.getInstance as the Context, so they
 * work only after App.onCreate.
 */
package com.drabenor.xyzx.constant;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.utils.SpUtils;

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

    /**
     * 当前记录仪类型："Xiaoyu"（前视）或 "Mini"，未保存时为 "Xiaoyu"
     */
    public static String getCameraMode() {
        return SpUtils.getInstance().getValue(App.getInstance(), SYSTEMTYPE);
    }

    /**
     * 当前绑定设备的 ID，没有设备时为空串
     */
    public static String getCurrentDeviceId() {
        Device device = SpUtils.getInstance().getDeviceInfo(App.getInstance());
        // Gives an empty string, never null, both when no device is saved and when the saved one
        // has no ID, so callers need no null check.
        return device == null || device.getDeviceId() == null ? "" : device.getDeviceId();
    }
}
