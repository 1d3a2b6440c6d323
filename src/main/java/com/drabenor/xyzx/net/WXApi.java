package com.drabenor.xyzx.net;

import android.support.v4.app.Fragment;

import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * The backend's account, device and track calls. POSTs send a JSON body, GETs query parameters;
 * the paths and fields are listed at the top of the backend stand-in (stub.server.StubServer).
 */
public class WXApi implements IWXApi {
    private static final String HOST = "http://app.service.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static WXApi instance;

    public static synchronized WXApi getInstance() {
        if (instance == null) {
            instance = new WXApi();
        }
        return instance;
    }

    private static Map<String, String> fields(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static void post(String path, Object tag, BaseCallBack callBack, String... keyValues) {
        OkHttpUtils.postString().url(HOST + path).tag(tag).content(JsonUtils.mapToJson(fields(keyValues)))
                .mediaType(JSON).build().execute(callBack);
    }

    @SuppressWarnings("unchecked")
    private static void get(String path, BaseCallBack callBack, String... keyValues) {
        OkHttpUtils.get().url(HOST + path).params(fields(keyValues)).build().execute(callBack);
    }

    /** Called as (uuid, address, longitude, latitude). */
    @Override
    public void Navigation(String uuid, String address, double longitude, double latitude, BaseCallBack callback) {
        post("/carwalk/device/navigation", null, callback, "uuid", uuid, "address", address,
                "longitude", String.valueOf(longitude), "latitude", String.valueOf(latitude));
    }

    @Override
    public void getTrackdata(String devices, BaseCallBack callback) {
        throw new UnsupportedOperationException("not called by the app");
    }

    /** Called as (page, uuid). */
    @Override
    public void getTrackData(int page, String uuid, BaseCallBack callback) {
        get("/carwalk/track/list", callback, "page", String.valueOf(page), "uuid", uuid);
    }

    /** Called as (uuid, fragment); the fragment tags the call, so it is cancelled with it. */
    @Override
    public void getCarAddress(String uuid, Fragment context, BaseCallBack callBack) {
        post("/carwalk/track/location", context, callBack, "uuid", uuid);
    }

    @Override
    public void UploadImg(String filename, String path, BaseCallBack callBack) {
        throw new UnsupportedOperationException("not called by the app");
    }

    /** The car takes a photo (time "0") or a video of time seconds, at wakeup_time (ms; 0 now). */
    @Override
    public void TakePhotoOrTakeVideo(String devices, String time, long wakeup_time, BaseCallBack callBack) {
        post("/carwalk/device/capture", null, callBack, "deviceId", devices, "time", time,
                "wakeupTime", String.valueOf(wakeup_time));
    }

    /** The photos and videos the car took on date (yyyy-MM-dd). */
    @Override
    public void getCarResource(String deviceid, String date, BaseCallBack callback) {
        get("/carwalk/device/resource", callback, "deviceId", deviceid, "date", date);
    }

    @Override
    public void getCarwalk(String deviceid, int precision, String date, BaseCallBack callback) {
        throw new UnsupportedOperationException("not called by the app");
    }

    /** openid, screen name and avatar URL of a WeChat or Facebook sign-in. */
    @Override
    public void Login(User user, BaseCallBack callBack) {
        post("/carwalk/user/login/openid", null, callBack, "openid", user.openid, "username", user.username,
                "picture", user.picture);
    }

    @Override
    public void BindDevice(String devices, String userId, String carNum, BaseCallBack callback) {
        throw new UnsupportedOperationException("not called by the app");
    }

    /** Called with the user's uuid. */
    @Override
    public void UnBindDevice(String uuid, BaseCallBack callback) {
        post("/carwalk/device/unbind", null, callback, "uuid", uuid);
    }

    /** Called as (uuid, firmware version). */
    @Override
    public void BindMini(String uuid, String version, BaseCallBack callBack) {
        post("/carwalk/device/mini/bind", null, callBack, "uuid", uuid, "version", version);
    }

    @Override
    public void getcountryPhone(BaseCallBack callBack) {
        get("/carwalk/user/country", callBack);
    }

    /** Called as (countryCode, phone, type): 0 sign-up, 2 password reset. */
    @Override
    public void phoneGetcode(String phoneCode, String phone, int type, BaseCallBack callBack) {
        get("/carwalk/user/authcode", callBack, "phone", phone, "type", String.valueOf(type), "phoneCode", phoneCode);
    }

    /** account is a phone number, an e-mail address or a store code. */
    @Override
    public void phoneLogin(String account, String password, BaseCallBack callBack) {
        post("/carwalk/user/login", null, callBack, "account", account, "pwd", password);
    }

    /** Called as (countryCode, phone, password, code). */
    @Override
    public void phoneRegiest(String phoneCode, String phone, String password, String code, BaseCallBack callBack) {
        post("/carwalk/user/register", null, callBack, "phoneCode", phoneCode, "phone", phone, "pwd", password,
                "authcode", code);
    }

    @Override
    public void EmailGetcode(String email, int type, BaseCallBack callBack) {
        get("/carwalk/user/email/authcode", callBack, "email", email, "type", String.valueOf(type));
    }

    @Override
    public void EmailRegiest(String email, String password, BaseCallBack callBack) {
        post("/carwalk/user/email/register", null, callBack, "email", email, "pwd", password);
    }

    /** Called as (phone, new password, code). */
    @Override
    public void ResetPassword(String phone, String password, String code, BaseCallBack callBack) {
        post("/carwalk/user/forget", null, callBack, "phone", phone, "pwd", password, "authcode", code);
    }

    /** Called with the firmware name typed in. */
    @Override
    public void getMiniVersion(String fireware, BaseCallBack callBack) {
        get("/carwalk/device/mini/version", callBack, "firmware", fireware);
    }

    /** Called with the user's uuid. */
    @Override
    public void getSimInfo(String uuid, BaseCallBack callBack) {
        get("/carwalk/device/sim", callBack, "uuid", uuid);
    }

    /** Called with the user's uuid: the current device. */
    @Override
    public void getDeviceInfo(String uuid, BaseCallBack callBack) {
        post("/carwalk/device/info", null, callBack, "uuid", uuid);
    }

    /** Called as (uuid, plate). */
    @Override
    public void AddCarinfo(String uuid, String plate, BaseCallBack callBack) {
        post("/carwalk/user/car/add", null, callBack, "uuid", uuid, "plate", plate);
    }

    /** Called as (uuid, nickname, picture): one of the two is null and left as it is. */
    @Override
    public void UpdataInfo(String uuid, String username, String picture, BaseCallBack callBack) {
        post("/carwalk/user/update", null, callBack, "uuid", uuid, "username", username, "picture", picture);
    }

    @Override
    public void Test(BaseCallBack callBack) {
        throw new UnsupportedOperationException("not called by the app");
    }

    /** Called as (email, new password, code). */
    @Override
    public void ResetPasswordByEmail(String email, String password, String code, BaseCallBack baseCallBack) {
        post("/carwalk/user/email/forget", null, baseCallBack, "email", email, "pwd", password, "authcode", code);
    }

    /** Called as (uuid, longitude, latitude): the phone's position. */
    @Override
    public void sendAddress(String uuid, String longitude, String latitude, BaseCallBack callback) {
        post("/carwalk/user/location", null, callback, "uuid", uuid, "longitude", longitude, "latitude", latitude);
    }

    /** Called with the account the login reported as not activated. */
    @Override
    public void SendEmail(String address, BaseCallBack callback) {
        post("/carwalk/user/email/send", null, callback, "email", address);
    }

    @Override
    public void Pay(String receiver, String attach, String body, String currency, String location, int totalFee, BaseCallBack callBack) {
        throw new UnsupportedOperationException("not called by the app");
    }
}
