/*
 * Drives the camera over its local network by building GET URLs against the device's Config.cgi
 * endpoint and passing each to OkHttpUtils, whose execute hands the response to the given
 * BaseCallBack. All URLs start from HOST, which is fixed when the class loads. Settings go through
 * set or get actions with a property and a value. The singleton also owns a Timer that repeats the
 * heartbeat request until stopHeart is called.
 */
package com.drabenor.xyzx.net;

import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class MiniAPi implements IMiniApi {
    private static MiniAPi instance;
    public static String SETTING = "Setting";
    public static String PLAYBACK = "Playback";
    public static String ENTER = "enter";
    public static String EXIT = "exit";
    /**
     * Evaluated once at class load: HOST_NO_SLASH and HOST copy IP's value then, so assigning IP
     * later does not change the URLs.
     */
    public static String IP = NetUtils.MINI_IP;
    public static String HOST_NO_SLASH = "http://" + IP;
    public static String HOST = "http://" + IP + "/";
    public static String PICTURE_HEAD = "IMG";
    public static String LOCK_VIDEO_HEAD = "EMER";
    public static String NORMAL_VIDEO_HEAD = "FILE";
    /**
     * Full property keys; the set methods below send shorter names such as ParkingGuard instead of
     * these strings.
     */
    public static String PARKING = "Camera.Menu.ParkingGuard";
    public static String GSENSOR = "Camera.Menu.GSensor";
    public static String CAMERA_VIDEO = "Camera.Menu.VideoRes";
    public static String CAMERA_SOUND = "Camera.Menu.SoundRecord";
    public static String CAMERA_ALL = "Camera.Menu.*";

    /**
     * Lazily creates the single instance on first call; the heartbeat task also reaches the API
     * through it.
     */
    public static MiniAPi getInstance() {
        if (instance == null) {
            instance = new MiniAPi();
        }
        return instance;
    }


    @Override
    public void getDevicepic(BaseCallBack callBack) {
        // Asks the device for DCIM entries of every format, starting at index 0 with count 10.
        String action = HOST + "cgi-bin/Config.cgi?action=dir&property=DCIM&format=all&count=10&from=0&backward=";
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void sendHeart(String property, BaseCallBack callBack) {
        String action = HOST + "cgi-bin/Config.cgi?action=set&property=" + property + "&value=heartbeat";
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void enterOrExitSet(String action, BaseCallBack callBack) {
        // The parameter is reused to hold the full URL; the incoming value is appended without
        // encoding.
        action = HOST + "cgi-bin/Config.cgi?action=set&property=Setting&value=" + action;
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void enterOrExitPlayBack(String action, BaseCallBack callBack) {
        L.i("wifi地址：" + HOST);
        action = HOST + "cgi-bin/Config.cgi?action=set&property=Playback&value=" + action;
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void getDeviceID(BaseCallBack callBack) {
        String action = HOST + "cgi-bin/Config.cgi?action=get&property=Camera.Menu.DeviceID";
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void setParkingGuard(String action, BaseCallBack callBack) {
        action = HOST + "cgi-bin/Config.cgi?action=set&property=ParkingGuard&value=" + action;
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void setGSensor(String action, BaseCallBack callBack) {
        action = HOST + "cgi-bin/Config.cgi?action=set&property=GSensor&value=" + action;
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void setVideores(String action, BaseCallBack callBack) {
        action = HOST + "cgi-bin/Config.cgi?action=set&property=Videores&value=" + action;
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void setSoundRecord(String action, BaseCallBack callBack) {
        action = HOST + "cgi-bin/Config.cgi?action=set&property=SoundRecord&value=" + action;
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void getSetting(String action, BaseCallBack callBack) {
        // Here action is the property name itself, e.g. CAMERA_ALL gives property=Camera.Menu.*.
        action = HOST + "cgi-bin/Config.cgi?action=get&property=" + action;
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void formatSd(BaseCallBack callBack) {
        String action = HOST + "cgi-bin/Config.cgi?action=set&property=SD0&value=format";
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    @Override
    public void setWifi(String ssid, String password, BaseCallBack callBack) {
        // Sets name and key in one request. Both are percent-encoded so that characters such as
        // '&', '#' or a space stay part of the value.
        String action = HOST + "cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.SSID&value=" + encodeValue(ssid) + "&property=Net.WIFI_AP.CryptoKey&value=" + encodeValue(password);
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    private static String encodeValue(String value) {
        try {
            // URLEncoder uses form encoding and turns a space into '+', which a server may read as
            // a literal plus; a real '+' is already %2B, so the replace only touches spaces: "my
            // net+1" becomes "my+net%2B1", then "my%20net%2B1".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this fallback that returns the raw value is not
            // reached in practice.
            return value;
        }
    }

    public  void deleteFile(String filename, BaseCallBack callBack){
        // The file name is appended as the property without encoding.
        String action = HOST + "cgi-bin/Config.cgi?action=del&property=" + filename;
        L.e("deleteurl="+action);
        OkHttpUtils.get().url(action).build().execute(callBack);
    }

    // Sends a heartbeat to the device every 15 seconds until stopHeart() is called
    public void sendHeart(final String property) {
        if (heartTimer == null) {
            heartTimer = new Timer();
        }
        // A second call while the task exists changes nothing, so the first property keeps being
        // sent; the first beat goes at once, then every 15000 ms on the Timer's own thread.
        if (heartTimerTask == null) {
            heartTimerTask = new TimerTask() {
                @Override
                public void run() {
                    MiniAPi.getInstance().sendHeart(property, null);
                }
            };
            heartTimer.schedule(heartTimerTask, 0, 15000);
        }
    }

    /**
     * Both are nulled after cancel because a cancelled java.util.Timer throws
     * IllegalStateException on schedule, so the next sendHeart must build new ones.
     */
    public void stopHeart() {
        if (heartTimer != null) {
            heartTimer.cancel();
        }
        heartTimer = null;
        if (heartTimerTask != null) {
            heartTimerTask.cancel();
        }
        heartTimerTask = null;
    }

    /**
     * Shared by sendHeart(String) and stopHeart; null means no heartbeat is scheduled.
     */
    private Timer heartTimer;
    private TimerTask heartTimerTask;
}
