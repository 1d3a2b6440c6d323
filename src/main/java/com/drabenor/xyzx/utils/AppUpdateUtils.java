/*
 * Locates the update package file and reports the app's version code and Wi-Fi state for the
 * update flow.
 */
package com.drabenor.xyzx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.drabenor.xyzx.bean.UpdateAppBean;

import java.io.File;

/**
 * 应用更新：版本号、安装包文件、网络类型
 */
public class AppUpdateUtils {

    /**
     * 安装包保存为 targetPath 下、下载地址的文件名
     */
    public static File getAppFile(UpdateAppBean bean) {
        String url = bean.getApkFileUrl();
        // The name is the part after the last slash, so a url ending in "/app.apk" gives app.apk
        // under targetPath; with no slash, lastIndexOf is -1 and the whole url is used.
        return new File(bean.getTargetPath(), url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * 下载完成才有这个文件（下载中写在 .part 文件里）
     */
    public static boolean appIsDownloaded(UpdateAppBean bean) {
        // isFile is false both for a missing file and for a directory.
        return getAppFile(bean).isFile();
    }

    public static boolean isWifi(Context context) {
        // The context is not used; the answer comes from NetUtils' active network.
        return NetUtils.isWifiConnected();
    }

    public static String getVersionCodetoString(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // "0" is returned when the package info cannot be found.
            return "0";
        }
    }
}
