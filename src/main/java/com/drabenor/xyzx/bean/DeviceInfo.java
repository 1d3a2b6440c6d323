/*
 * Serializable record of device status reported as text: disk size and usage, SIM id, IMEI, CPU
 * id, memory size, product info, serial number and version name. Every value is a String, so
 * numbers arrive and stay as text. The bean neither parses nor checks any of them. Accessors are
 * plain, and toString lists all nine fields.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization needs no other serializable types.
 */
public class DeviceInfo implements Serializable {
    /**
     * Sizes are kept as text. Any arithmetic, such as free space as disksize minus diskuse, needs
     * the caller to parse both values first and to handle text that is not a number.
     */
    private String disksize;
    private String diskuse;
    private String iccid;
    private String imei;
    private String cpuId;
    private String memeroysize;
    private String productinfo;
    private String serialnumber;
    private String versionname;

    public String getDisksize() {
        return disksize;
    }

    public void setDisksize(String disksize) {
        this.disksize = disksize;
    }

    public String getDiskuse() {
        return diskuse;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCpuId() {
        return cpuId;
    }

    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
    }

    /**
     * Setter for diskuse. It sits apart from its getter but behaves like the other setters.
     */
    public void setDiskuse(String diskuse) {
        this.diskuse = diskuse;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getMemeroysize() {
        return memeroysize;
    }

    public void setMemeroysize(String memeroysize) {
        this.memeroysize = memeroysize;
    }

    public String getProductinfo() {
        return productinfo;
    }

    public void setProductinfo(String productinfo) {
        this.productinfo = productinfo;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    /**
     * Prints all nine fields, each in quotes, including ones that are null.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "disksize='" + disksize + '\'' +
                ", diskuse='" + diskuse + '\'' +
                ", iccid='" + iccid + '\'' +
                ", imei='" + imei + '\'' +
                ", cpuId='" + cpuId + '\'' +
                ", memeroysize='" + memeroysize + '\'' +
                ", productinfo='" + productinfo + '\'' +
                ", serialnumber='" + serialnumber + '\'' +
                ", versionname='" + versionname + '\'' +
                '}';
    }
}
