/*
 * Serializable because SquareMessage, itself Serializable, holds a list of these in dfsPath.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * 广场动态的一个文件（图片或视频）在文件服务器上的路径及其缩略图路径
 */
public class MessagePath implements Serializable {
    private String filePath;
    private String thumfilePath;

    public String getFilePath() {
        return filePath;
    }

    public String getThumfilePath() {
        return thumfilePath;
    }
}
