/*
 * Value holder for one device file's local copies. DBHelperManager builds it from rows and also
 * takes it for saving. Thumbnail or resource may be null, as when updateItem passes only a
 * resource.
 */
package com.drabenor.xyzx.bean;

/**
 * 设备文件在手机上的记录：缩略图（视频）或图片文件，以及下载到本地的视频
 */
public class LocalPicOrVideo {
    private String deviceId;
    /** the device file's name without suffix */
    private String name;
    private String thumbnail;
    private String resource;

    public LocalPicOrVideo(String deviceId, String name, String thumbnail, String resource) {
        this.deviceId = deviceId;
        this.name = name;
        this.thumbnail = thumbnail;
        this.resource = resource;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getResource() {
        return resource;
    }

    @Override
    public String toString() {
        // Only thumbnail and resource are labelled; deviceId and name are printed bare, in that
        // order.
        return "LocalPicOrVideo{" + deviceId + ", " + name + ", thumbnail=" + thumbnail + ", resource=" + resource + '}';
    }
}
