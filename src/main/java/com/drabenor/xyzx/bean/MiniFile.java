/*
 * Extends PicFile with a thumbnail name, an attribute and preformatted time, resolution, fps and
 * type text for one file. It reads the inherited fileDate, fileLength and filePath directly as
 * fields of PicFile. Beyond that it only stores values and prints them.
 */
package com.drabenor.xyzx.bean;

public class MiniFile extends PicFile {
    private String thumbPicName;
    private String attr;
    /**
     * The format fields hold display-ready Strings. Nothing here parses them back into numbers or
     * times.
     */
    private String formatTime;
    private String formatReslution;
    private String formatFps;
    private String formatType;

    public MiniFile() {
    }

    /**
     * Sets only the inherited fileDate. Every field declared here stays null.
     */
    public MiniFile(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getThumbPicName() {
        return thumbPicName;
    }

    public void setThumbPicName(String thumbPicName) {
        this.thumbPicName = thumbPicName;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public String getFormatReslution() {
        return formatReslution;
    }

    public void setFormatReslution(String formatReslution) {
        this.formatReslution = formatReslution;
    }

    public String getFormatFps() {
        return formatFps;
    }

    public void setFormatFps(String formatFps) {
        this.formatFps = formatFps;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    /**
     * Interleaves the inherited fileDate, fileLength and filePath with this class's own fields.
     * Every value is quoted.
     */
    @Override
    public String toString() {
        return "MiniFile{" +
                "thumbPicName='" + thumbPicName + '\'' +
                ", fileDate='" + fileDate + '\'' +
                ", attr='" + attr + '\'' +
                ", formatTime='" + formatTime + '\'' +
                ", fileLength='" + fileLength + '\'' +
                ", formatReslution='" + formatReslution + '\'' +
                ", filePath='" + filePath + '\'' +
                ", formatFps='" + formatFps + '\'' +
                ", formatType='" + formatType + '\'' +
                '}';
    }
}
