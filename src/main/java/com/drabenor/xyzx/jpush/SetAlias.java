/*
 * Each getInstance call makes a new object that holds the application context. setalias reads the
 * saved user and registers its uuid as the push alias with fixed sequence 1. It does nothing when
 * no user or no uuid is saved.
 */
package com.drabenor.xyzx.jpush;

import android.content.Context;

import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.utils.SpUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 登录后把推送别名设为用户的 uuid，后台按账号推送
 */
public class SetAlias {
    private static final int SEQUENCE = 1;
    private final Context context;

    private SetAlias(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SetAlias getInstance(Context context) {
        return new SetAlias(context);
    }

    public void setalias() {
        User user = SpUtils.getInstance().getUser(context);
        if (user != null && user.uuid != null) {
            JPushInterface.setAlias(context, SEQUENCE, user.uuid);
        }
    }
}
