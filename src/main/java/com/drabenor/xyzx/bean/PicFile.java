/*
 * Fields are protected so subclasses can fill them. The one-argument constructor sets only
 * fileDate and leaves length and path null.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * 记录仪上的一个文件（图片或视频）；只有 fileDate 的条目用作列表里的日期标题
 */
public class PicFile implements Serializable {
    protected String fileDate;
    protected String fileLength;
    protected String filePath;

    public PicFile() {
    }

    public PicFile(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFilePath() {
        return filePath;
    }
}
