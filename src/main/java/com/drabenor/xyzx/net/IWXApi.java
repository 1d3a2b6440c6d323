/*
 * Declares the app's server-side operations: login, registration and password reset by phone or
 * email, device binding, track and media queries, photo or video capture, uploads and payment.
 * Every method returns void and hands its outcome to the BaseCallBack passed last, so callers only
 * see results inside that callback.
 */
package com.drabenor.xyzx.net;

import android.support.v4.app.Fragment;

import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.net.callback.BaseCallBack;

public  interface IWXApi {

    /**
     * Takes the coordinates as doubles, while sendAddress takes them as strings.
     */
    void Navigation(String uuid, String address, double longitude, double latitude, BaseCallBack callback);

    void getTrackdata(String devices, BaseCallBack callback);

    /**
     * A separate method from getTrackdata above, since Java names are case-sensitive; this one
     * adds a page number and takes a uuid.
     */
    void getTrackData(int page, String uuid, BaseCallBack callback);

    //获取当前运动轨迹信息
    void getCarAddress(String uuid, Fragment context,BaseCallBack callBack);

    //上传照片、视频
    void UploadImg(String filename, String path, BaseCallBack callBack);

    //拍照，录像
    void TakePhotoOrTakeVideo(final String devices, final String time, final long wakeup_time, BaseCallBack callBack);

    //获取车子照片视频
    void getCarResource(String deviceid, String date, BaseCallBack callback);

    //获取车子行走过的路径
    void getCarwalk(String deviceid, int precision, String date, BaseCallBack callback);

    //登陆
    void Login(User user, BaseCallBack callBack);

    //绑定设备
    void BindDevice(String devices, String userId, String carNum, BaseCallBack callback);

    //解绑设备
    void UnBindDevice(String uuid, BaseCallBack callback);

    //绑定MINI
    void BindMini(String uuid, String version, BaseCallBack callBack);

    //获取国家码
    void getcountryPhone(BaseCallBack callBack);

    //获取手机验证码
    void phoneGetcode(String phoneCode, String phone, int type, BaseCallBack callBack);
    //手机登陆

    void phoneLogin(String account, String password, BaseCallBack callBack);

    void phoneRegiest(String phoneCode, String phone, String password, String code, BaseCallBack callBack);

    //获取邮件验证码
    void EmailGetcode(String email, int type, BaseCallBack callBack);

    //邮箱注册

    void EmailRegiest(String email, String password, BaseCallBack callBack);

    //获取修改者密码的链接地址
    void ResetPassword(String phone, String password, String code, BaseCallBack callBack);

    //获取版本信息
    void getMiniVersion(String fireware, BaseCallBack callBack);

    //获取sim卡信息
    void getSimInfo(String uuid, BaseCallBack callBack);

    //获取设备信息
    void getDeviceInfo(String uuid, BaseCallBack callBack);

    //上传附加信息
    void AddCarinfo(String uuid, String plate, BaseCallBack callBack);

    //更新用户数据
    void UpdataInfo(String uuid, String username, String picture, BaseCallBack callBack);

    void Test(BaseCallBack callBack);

    void ResetPasswordByEmail(String email, String password, String code, BaseCallBack baseCallBack);

    void sendAddress(String uuid, String longitude, String latitude, BaseCallBack callback);

    void SendEmail(String address, BaseCallBack callback);

    /**
     * The amount is an int totalFee, given alongside a separate currency string.
     */
    void Pay(String receiver, String attach, String body, String currency, String location, int totalFee, BaseCallBack callBack);


}
