/*
 * Serializable snapshot of device settings: int switches and levels, a String screen lock, a long
 * setDate, a String systemDate, and Wi-Fi ssid and apkey text. Each field has a plain getter and
 * setter with no range checks, so any int or String is accepted as given. toString prints every
 * field. Ints read 0 and Strings read null until set.
 */
package com.drabenor.xyzx.bean;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default serialization needs no other types.
 */
public class SettingsBean implements Serializable {

    /**
     * The int settings are primitives. An unset setting reads 0, which cannot be told apart from
     * an explicit 0. The meaning of each number is not fixed in this class.
     */
    private int adas;
    private int apstate;
    private int bluetoothphone;
    private int brightness;
    private int drgsensor;
    /**
     * A level is stored separately from its switch. Nothing here keeps drgsensorlevel consistent
     * with drgsensor.
     */
    private int drgsensorlevel;
    private int fmstate;
    private int gsensor;
    /**
     * As with drgsensor, gsensorlevel is set independently of gsensor, and no check ties the two
     * together.
     */
    private int gsensorlevel;
    private int quality;
    private int record;
    /**
     * Unlike the other switches, screenlock is a String, so its values are compared as text rather
     * than numbers.
     */
    private String screenlock;
    /**
     * setDate is a long while systemDate is a String. The bean does not convert between them.
     */
    private long setDate;
    private int speechre;
    private String systemDate;
    private int volume;
    private int wifistate;
    /**
     * ssid and apkey are plain Strings that stay null until set.
     */
    private String ssid;
    private String apkey;

    public int getAdas() {
        return adas;
    }

    public void setAdas(int adas) {
        this.adas = adas;
    }

    public int getApstate() {
        return apstate;
    }

    public void setApstate(int apstate) {
        this.apstate = apstate;
    }

    public int getBluetoothphone() {
        return bluetoothphone;
    }

    public void setBluetoothphone(int bluetoothphone) {
        this.bluetoothphone = bluetoothphone;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getDrgsensor() {
        return drgsensor;
    }

    public void setDrgsensor(int drgsensor) {
        this.drgsensor = drgsensor;
    }

    public int getDrgsensorlevel() {
        return drgsensorlevel;
    }

    public void setDrgsensorlevel(int drgsensorlevel) {
        this.drgsensorlevel = drgsensorlevel;
    }

    public int getFmstate() {
        return fmstate;
    }

    public void setFmstate(int fmstate) {
        this.fmstate = fmstate;
    }

    public int getGsensor() {
        return gsensor;
    }

    public void setGsensor(int gsensor) {
        this.gsensor = gsensor;
    }

    public int getGsensorlevel() {
        return gsensorlevel;
    }

    public void setGsensorlevel(int gsensorlevel) {
        this.gsensorlevel = gsensorlevel;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public String getScreenlock() {
        return screenlock;
    }

    public void setScreenlock(String screenlock) {
        this.screenlock = screenlock;
    }

    public long getSetDate() {
        return setDate;
    }

    public void setSetDate(long setDate) {
        this.setDate = setDate;
    }

    public int getSpeechre() {
        return speechre;
    }

    public void setSpeechre(int speechre) {
        this.speechre = speechre;
    }

    public String getSystemDate() {
        return systemDate;
    }

    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getWifistate() {
        return wifistate;
    }

    public void setWifistate(int wifistate) {
        this.wifistate = wifistate;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getApkey() {
        return apkey;
    }

    public void setApkey(String apkey) {
        this.apkey = apkey;
    }

    /**
     * Numeric fields print bare; screenlock, systemDate, ssid and apkey print in quotes.
     */
    @Override
    public String toString() {
        return "SettingsBean{" +
                "adas=" + adas +
                ", apstate=" + apstate +
                ", bluetoothphone=" + bluetoothphone +
                ", brightness=" + brightness +
                ", drgsensor=" + drgsensor +
                ", drgsensorlevel=" + drgsensorlevel +
                ", fmstate=" + fmstate +
                ", gsensor=" + gsensor +
                ", gsensorlevel=" + gsensorlevel +
                ", quality=" + quality +
                ", record=" + record +
                ", screenlock='" + screenlock + '\'' +
                ", setDate=" + setDate +
                ", speechre=" + speechre +
                ", systemDate='" + systemDate + '\'' +
                ", volume=" + volume +
                ", wifistate=" + wifistate +
                ", ssid='" + ssid + '\'' +
                ", apkey='" + apkey + '\'' +
                '}';
    }
}
