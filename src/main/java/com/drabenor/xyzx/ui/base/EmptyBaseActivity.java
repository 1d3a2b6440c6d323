/*
 * Base activity without the shared toolbar frame, so subclasses set their own content view. It
 * applies the stored app language, registers with AppManager on create, and reports resume and
 * pause to MobclickAgent. On destroy it unregisters and cancels HTTP requests tagged with this
 * activity. It caches the stored user to supply a uuid and per-user preference keys.
 */
package com.drabenor.xyzx.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.manager.AppManager;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.utils.LocalUtils;
import com.drabenor.xyzx.utils.SpUtils;

public abstract class EmptyBaseActivity extends AppCompatActivity {
    private static final String NO_UUID = "no_uuid";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalUtils.attachBaseContext(newBase, SpUtils.getInstance().getAppLanguage(newBase)));
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private User user;

    /**
     * Public and in lower case, unlike getUuid in BaseActivity. It returns the cached uuid,
     * otherwise reloads the user, and returns "no_uuid" when none is stored.
     */
    public String getuuid() {
        if (user != null && user.uuid != null) {
            return user.uuid;
        }
        user = SpUtils.getInstance().getUser(this);
        if (user != null) {
            return user.uuid;
        }
        return NO_UUID;
    }

    protected String getCarPhoneKey() {
        // Makes a per-user key such as "car_phone_" + uuid, or "car_phone_no_uuid" when no user is
        // stored.
        StringBuilder builder = new StringBuilder();
        builder.append("car_phone_").append(getuuid());
        return builder.toString();
    }

    protected String getMoveCodeKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("moveCode_").append(getuuid());
        return builder.toString();
    }

    protected String getCarPlateKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("car_plate_").append(getuuid());
        return builder.toString();
    }

    protected User getCurrentUser() {
        // The cache is filled only by getuuid, so before that call this reads SpUtils fresh on
        // every call.
        if (user != null) {
            return user;
        }

        return SpUtils.getInstance().getUser(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        AppManager.finishActivity(this);
        OkHttpUtils.getmInstance().cancelTag(this);
    }
}
