/*
 * Base for screens that share a toolbar frame. setContentView puts each subclass layout inside
 * activity_base, styles the status bar, and keeps the toolbar, title, back and select views in
 * protected fields. onCreate runs setContentView(getLayoutId()), then AppManager.addActivity, then
 * initViews, so subclasses can use titleView and selectTextView inside initViews. The class also
 * applies the stored app language, reports resume and pause to MobclickAgent, and manages one
 * loading dialog. It caches the user's uuid and builds per-user preference keys from it. On
 * destroy it unregisters from AppManager and cancels HTTP requests tagged with this activity.
 */
package com.drabenor.xyzx.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.manager.AppManager;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.LocalUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.StatusBarUtils;
import com.drabenor.xyzx.widget.LoadingDialog;

/**
 * Subclasses that override onClick must call super.onClick, or the back button stops finishing the
 * screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = BaseActivity.class.getSimpleName();

    protected static final int SHORT_DELAY_MILLIS = 500;
    protected static final int LONG_DELAY_MILLIS = 2500;
    private static final String NO_UUID = "no_uuid";
    protected ImageButton backButton;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView selectTextView;
    private LoadingDialog dialog;
    private User mBaseUser;

    protected final static String SPACE = " ";

    @Override
    protected void attachBaseContext(Context newBase) {
        L.e(BaseActivity.TAG, "la=" + SpUtils.getInstance().getAppLanguage(newBase));
        // Wraps the base context with the stored language before the activity uses it, so
        // resources load in that language.
        super.attachBaseContext(LocalUtils.attachBaseContext(newBase, SpUtils.getInstance().getAppLanguage(newBase)));
    }

    /**
     * 获取布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图/数据
     */
    protected abstract void initViews();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because the shared view fields stay null until initTotalView
        // has run.
        setContentView(getLayoutId());
        L.e("add this hashcode=" + this.hashCode());
        AppManager.addActivity(this);
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Overriding the int version sends every layout id through the shared frame. The frame is
        // set first so the status bar helpers and initTotalView find its views.
        super.setContentView(getLayoutInflater().inflate(R.layout.activity_base, null));
        StatusBarUtils.fullScreenAndTranslateStatusColor(this);
        StatusBarUtils.addStatusViewWithColor(this, R.color.main_stausbar_color);
        initTotalView(layoutResID);
    }

    private void initTotalView(int layoutResID) {
        FrameLayout layout = findViewById(R.id.acticity_child_container);
        toolbar = findViewById(R.id.base_tool_bar);
        titleView = findViewById(R.id.base_middle_title);
        backButton = findViewById(R.id.back_icon_settings);
        selectTextView = findViewById(R.id.select_tx);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // Inflating with a null root drops the child layout's own root layout_ attributes, so the
        // container's defaults apply.
        View layoutView = mLayoutInflater.inflate(layoutResID, null);
        layout.addView(layoutView);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon_settings:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reuses any existing dialog whatever its text, and creates one with the is_setting text only
     * when none exists.
     */
    protected void showSettingDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(this, this.getString(R.string.is_setting));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The title only takes effect when a new dialog is created; an existing one is shown again
     * with its old text.
     */
    protected void showLoadingDialog(String title) {
        if (dialog == null) {
            dialog = new LoadingDialog(this, title);
            dialog.show();
        } else if (!this.dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (dialog != null) {
            // Skips close on a destroyed activity but still clears the field, so the next show
            // call builds a fresh dialog.
            if (!this.isDestroyed()) {
                dialog.close();
            }
            dialog = null;
        }
    }

    /**
     * Uses the cached user when its uuid is set, otherwise reloads the user from SpUtils. It
     * returns the string "no_uuid" when no user is stored, so request parameters and keys still
     * get a value.
     */
    protected String getUuid() {
        if (mBaseUser != null && mBaseUser.uuid != null) {
            return mBaseUser.uuid;
        }
        mBaseUser = SpUtils.getInstance().getUser(this);
        if (mBaseUser != null) {
            return mBaseUser.getUuid();
        }
        return NO_UUID;
    }

    /**
     * Reads SpUtils on every call and ignores the mBaseUser cache.
     */
    protected User getCurrentUser() {
        return SpUtils.getInstance().getUser(this);
    }

    protected String getCarPhoneKey() {
        StringBuilder builder = new StringBuilder();
        // Makes a per-user preference key, for example "car_phone_" + uuid, or "car_phone_no_uuid"
        // when no user is stored.
        builder.append("car_phone_").append(getUuid());
        return builder.toString();
    }

    protected String getMoveCodeKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("moveCode_").append(getUuid());
        return builder.toString();
    }

    protected String getCarPlateKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("car_plate_").append(getUuid());
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.e("remove this hashcode=" + this.hashCode());
        AppManager.finishActivity(this);
        // Cancels pending OkHttpUtils requests registered under this activity as their tag.
        OkHttpUtils.getmInstance().cancelTag(this);

    }
}
