/*
 * Holds a version check result plus download settings. Setters for server fields return this so
 * they can be chained. targetPath, httpManager and the notification flag use plain void setters.
 * isUpdate and isOnlyWifi derive their flags rather than storing them.
 */
package com.drabenor.xyzx.bean;

import com.drabenor.xyzx.ui.callback.HttpManager;

/**
 * 版本检查的结果（UpdateCallback.parseJson 填写），下载时再带上保存目录和网络实现
 */
public class UpdateAppBean {
    private String update;
    private String originRes;
    private String newVersion;
    private String apkFileUrl;
    private String targetSize;
    private String updateLog;
    private String targetPath;
    private HttpManager httpManager;
    private boolean dismissNotificationProgress;

    /**
     * 服务端的 update 字段为 "true" 时有新版本
     */
    public boolean isUpdate() {
        // Case-insensitive and null-safe: "TRUE" or "True" counts as an update, while null or any
        // other text, such as "1" or "yes", means none.
        return "true".equalsIgnoreCase(update);
    }

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    /** 服务端返回的原始 json */
    public UpdateAppBean setOriginRes(String originRes) {
        this.originRes = originRes;
        return this;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public String getTargetSize() {
        return targetSize;
    }

    public UpdateAppBean setTargetSize(String targetSize) {
        this.targetSize = targetSize;
        return this;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    /**
     * 服务端不区分网络，任何网络都可下载
     */
    public boolean isOnlyWifi() {
        // Fixed at false whatever the fields hold, so no download is limited to Wi-Fi.
        return false;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    public boolean isDismissNotificationProgress() {
        return dismissNotificationProgress;
    }

    /**
     * true 时下载不在通知栏显示进度
     */
    public void dismissNotificationProgress(boolean dismiss) {
        // This is the setter for isDismissNotificationProgress, named without the usual set
        // prefix.
        this.dismissNotificationProgress = dismiss;
    }
}
