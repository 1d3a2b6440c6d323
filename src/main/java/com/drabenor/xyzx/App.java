/*
 * Keeps the one Application object in a static field so static helpers can reach a Context.
 * getProxy builds a shared video cache proxy on first use, the toast overloads forward to
 * ToastUtils, and logout wipes the saved user, header and device before opening the login screen.
 * Every static helper dereferences instance, so App.onCreate must have run before any of them is
 * called.
 */
package com.drabenor.xyzx;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.StringRes;

import com.danikula.videocache.HttpProxyCacheServer;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.manager.AppManager;
import com.drabenor.xyzx.ui.ecall.extension.SpExtensionKt;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

public class App extends Application {
    /**
     * Null until onCreate assigns it.
     */
    public static App instance;

    /**
     * 首页当前选中的标签
     */
    public int mCurrentTab;

    private HttpProxyCacheServer proxy;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 视频边下边播的本地缓存代理
     */
    public static HttpProxyCacheServer getProxy() {
        // Created on the first call and then kept for the life of the process, so every caller
        // shares one cache proxy.
        if (instance.proxy == null) {
            instance.proxy = new HttpProxyCacheServer(instance);
        }
        return instance.proxy;
    }

    public static void toast(String msg) {
        ToastUtils.showToast(msg);
    }

    public static void toast(@StringRes int resId) {
        ToastUtils.showToast(resId);
    }

    /**
     * 退出登录：清除保存的用户、令牌和设备，关闭所有页面，打开登录页并填上刚退出的账号
     */
    public static void logout() {
        SpUtils sp = SpUtils.getInstance();
        // Read before the clears below so the account can still be handed to the login screen.
        User user = sp.getUser(instance);
        sp.clearValue(instance, Constant.SHAREDPREFRENCE_USER);
        sp.clearValue(instance, Constant.HTTPHEADER);
        SpExtensionKt.clearGlobalDevice(sp, instance);
        AppManager.clearAllActivity();
        // NEW_TASK is needed because an Application context, not an Activity, starts this screen.
        Intent intent = new Intent(instance, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (user != null) {
            // Phone comes first; email is sent only when phone is null.
            intent.putExtra("exit_account", user.phone != null ? user.phone : user.email);
        }
        instance.startActivity(intent);
    }
}
