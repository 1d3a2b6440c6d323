package com.drabenor.xyzx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.constant.Constant;

/**
 * 网络状态与记录仪地址
 * The cameras' fixed addresses come from one setting, the system property "device.ip": unset, the
 * Android camera (Xiaoyu) is 192.168.43.1 (its hotspot) and the Mini DV 192.72.1.1; set, both are
 * that address (runs and tests use 127.0.0.2). The Android camera serves HTTP on port 2018.
 */
public class NetUtils {
    private static final String DEVICE_IP = System.getProperty("device.ip");
    public static final String XY_IP = DEVICE_IP != null ? DEVICE_IP : "192.168.43.1";
    public static final String MINI_IP = DEVICE_IP != null ? DEVICE_IP : "192.72.1.1";
    private static final String XY_HOST = "http://" + XY_IP + ":2018";

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetWorkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The Wi-Fi gateway, i.e. the camera's address while the phone is on its hotspot
     * ("0.0.0.0" without one).
     */
    public static String getHostIp() {
        WifiManager wm = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm == null || wm.getDhcpInfo() == null ? 0 : wm.getDhcpInfo().gateway;
        // the lowest byte is the first octet
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /** the current camera's address (Constant.getCameraMode()) */
    public static String getDeviceIp() {
        return "Mini".equals(Constant.getCameraMode()) ? MINI_IP : XY_IP;
    }

    public static String getHostIpWithHttp() {
        return "http://" + getHostIp();
    }

    /** GET: a body containing "200" means the phone is on the camera's Wi-Fi */
    public static String getNetType() {
        return XY_HOST + "/NetType";
    }

    /** GET: {"errorCode", "data": SettingsBean} */
    public static String getSettingsBaseUrl() {
        return XY_HOST + "/GetSettings";
    }

    /** POST {"key", "value"}: a body containing "200" is success, "500" failure */
    public static String getPostBaseUrl() {
        return XY_HOST + "/SetSettings";
    }

    /** GET: {"data": DeviceInfo} */
    public static String getDeviceInfo() {
        return XY_HOST + "/DeviceInfo";
    }

    /** GET: the listings that XyFileCallBack reads */
    public static String getDevicePicUrl() {
        return XY_HOST + "/PictureList";
    }

    public static String getDeviceFrontVideoUrl() {
        return XY_HOST + "/VideoList";
    }

    public static String getDeviceLockVideoUrl() {
        return XY_HOST + "/LockVideoList";
    }

    /**
     * @param base64FilePath the device path in Base64 (NO_WRAP)
     */
    public static String downLoadFileUrl(String base64FilePath) {
        return XY_HOST + "/Download?filePath=" + base64FilePath;
    }

    /** a JPEG frame 2 s into the video */
    public static String getVideoThumbUrl(String base64FilePath) {
        return XY_HOST + "/Thumbnail?path=" + base64FilePath + "&time=2&quality=50";
    }

    /** the camera's live picture, an HTTP video stream */
    public static String getLiveVideoUrl() {
        return XY_HOST + "/Live";
    }
}
