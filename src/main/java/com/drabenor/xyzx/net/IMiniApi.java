/*
 * Declares the commands sent to the camera device: listing stored media, heartbeat, switching
 * setting and playback modes, reading the device ID and settings, changing camera options,
 * formatting the SD card and changing Wi-Fi. Each call returns void and delivers its outcome
 * through the BaseCallBack argument.
 */
package com.drabenor.xyzx.net;

import com.drabenor.xyzx.net.callback.BaseCallBack;

public interface IMiniApi {
    public void getDevicepic(BaseCallBack callBack);

    public void sendHeart(String property, BaseCallBack callBack);

    //进入设置模式
    public void enterOrExitSet(String action, BaseCallBack callBack);

    //进入回放模式
    public void enterOrExitPlayBack(String action, BaseCallBack callBack);

    public void getDeviceID(BaseCallBack callBack);

    public void setParkingGuard(String action, BaseCallBack callBack);

    public void setGSensor(String action, BaseCallBack callBack);

    public void setVideores(String action, BaseCallBack callBack);

    public void setSoundRecord(String action, BaseCallBack callBack);

    public void getSetting(String action, BaseCallBack callBack);

    public void formatSd(BaseCallBack callBack);

    public void setWifi(String ssid, String password, BaseCallBack callBack);
}
