/*
 * Holds identifying and hardware details of a device: ids, build and CPU text, serial, SIM id, a
 * system number and a ProductModel. Every field is public and also has a getter and setter, so
 * callers may read it either way. Unlike DeviceInfo, this class is not Serializable.
 */
package com.drabenor.xyzx.bean;

public class Device {
    public String deviceId;
    //设备imei
    public String imei;
    //设备buildInfo
    public String buildInfo;
    //设备buildModel
    public String buildModel;
    //设备cpuInfo
    public String cpuInfo;
    //设备deviceSn
    public String deviceSn;
    //sysFeature
    public String sysFeature;
    //iccid
    public String iccid;
    /**
     * Boxed Integer, null until set. Unboxing getSystem() into an int while it is null throws
     * NullPointerException. This class does not define what the numbers mean.
     */
    public Integer system;
    // modelBanner
    public ProductModel modelBanner;

    /**
     * The ProductModel is held by reference. toString prints it through ProductModel's own
     * toString.
     */
    public  ProductModel getModelBanner() {
        return modelBanner;
    }

    public void setModelBanner(ProductModel modelBanner) {
        this.modelBanner = modelBanner;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getSystem() {
        return system;
    }

    public void setSystem(Integer system) {
        this.system = system;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(String buildInfo) {
        this.buildInfo = buildInfo;
    }

    public String getBuildModel() {
        return buildModel;
    }

    public void setBuildModel(String buildModel) {
        this.buildModel = buildModel;
    }

    public String getCpuInfo() {
        return cpuInfo;
    }

    public void setCpuInfo(String cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getSysFeature() {
        return sysFeature;
    }

    public void setSysFeature(String sysFeature) {
        this.sysFeature = sysFeature;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    /**
     * The only constructor. Every field starts out null.
     */
    public Device() {
    }


    /**
     * Prints every field. String fields appear in quotes; system and modelBanner appear without
     * quotes.
     */
    @Override
    public String toString() {
        return "Device{" +
                "deviceId='" + deviceId + '\'' +
                ", imei='" + imei + '\'' +
                ", buildInfo='" + buildInfo + '\'' +
                ", buildModel='" + buildModel + '\'' +
                ", cpuInfo='" + cpuInfo + '\'' +
                ", deviceSn='" + deviceSn + '\'' +
                ", sysFeature='" + sysFeature + '\'' +
                ", iccid='" + iccid + '\'' +
                ", system=" + system +
                ", modelBanner=" + modelBanner +
                '}';
    }
}
