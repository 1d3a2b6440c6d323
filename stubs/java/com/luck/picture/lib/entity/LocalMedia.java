// Stand-in for PictureSelector (com.luck.picture.lib.entity.LocalMedia): one picked media file.
package com.luck.picture.lib.entity;

import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String pictureType;
    private final long duration;
    private String compressPath;
    private String cutPath;

    public LocalMedia(String path, String pictureType, long duration) {
        this.path = path;
        this.pictureType = pictureType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** The MIME type, e.g. "image/jpeg". */
    public String getPictureType() {
        return pictureType;
    }

    /** The kind (PictureMimeType.ofImage/ofVideo/ofAudio). */
    public int getMimeType() {
        return PictureMimeType.isPictureType(pictureType);
    }

    /** Length of a video or audio in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * True exactly when a compress path is set, unlike PictureSelector's LocalMedia, which keeps a
     * separate compressed flag with its own setter.
     */
    public boolean isCompressed() {
        return !TextUtils.isEmpty(compressPath);
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCut() {
        return !TextUtils.isEmpty(cutPath);
    }

    @Override
    public String toString() {
        return "LocalMedia{" + path + ", " + pictureType + ", compressPath=" + compressPath + ", cutPath=" + cutPath + "}";
    }
}
