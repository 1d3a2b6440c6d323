/*
 * Shows a help screen with a single toggle for the device's Wi-Fi hotspot. On open it fetches the
 * device's saved settings from the server, using the locally stored serial number, CPU id and
 * IMEI, and sets the toggle image and a stored flag from the apstate field. Each tap sends a
 * command asking for the opposite of the stored state. Only when the server answers with error
 * code 1000 does the image flip and the stored flag change. The open key of the hot_spot
 * preferences is the state shared between the fetch and the toggle.
 */
package com.drabenor.xyzx.ui.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.SettingsBean;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class HelperGuideActivity extends BaseActivity {

    /**
     * The hotspot toggle. Its image mirrors the stored open flag: btn_s_on for open and btn_n_off
     * for closed.
     */
    ImageButton wifiApButton;

    @Override
    protected int getLayoutId() {
        return R.layout.helper_guide_activity;
    }

    @Override
    protected void initViews() {
        // findView must run before initData, because the network callbacks set images on
        // wifiApButton.
        titleView.setText(getString(R.string.helptext));
        findView();
        initData();
    }

    private void initData() {
        showLoadingDialog(getString(R.string.loading));
        // Without a network the dialog is closed and a toast is shown. The toggle keeps its layout
        // default and the stored flag is unchanged.
        if (!NetUtils.isNetWorkConnected()) {
            dismissLoadingDialog();
            ToastUtils.showToast(getString(R.string.net_connected_failed));
            return;
        }
        //获取本地存储设备信息
        Device device = SpUtils.getInstance().getDeviceInfo(getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("serialnumber", device.deviceSn);
        map.put("cpuid", device.deviceId);
        map.put("imei", device.imei);
        //获取服务器 端保存的设置数据
        OkHttpUtils.get()
                .params(map)
                .url("http://app.example/carwalk/property/setting")
                .tag(this)
                .build()
                .execute(new BaseCallBack<Result<SettingsBean>>() {
                    @Override
                    public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
                        // An anonymous TypeToken subclass keeps the generic type
                        // Result<SettingsBean>, so Gson builds a nested SettingsBean rather than a
                        // map.
                        Type type = new TypeToken<Result<SettingsBean>>() {
                        }.getType();
                        Result<SettingsBean> result = JsonUtils.mGson.fromJson(response.body().string(), type);
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        L.e(" e = " + e.toString());
                        // A failed fetch shows the hotspot as off but leaves the stored flag as it
                        // was, so the next tap still works from the stored value.
                        wifiApButton.setImageResource(R.drawable.btn_n_off);
                    }

                    @Override
                    public void onResponse(Result<SettingsBean> resultSetts, int id) {
                        dismissLoadingDialog();
                        L.e("HelperGuideActivity---resultSetts=" + resultSetts);
                        // A null result, missing data or a setDate of 0 returns early, leaving
                        // both the toggle and the stored flag as they were.
                        if (resultSetts == null || resultSetts.getData() == null || resultSetts.getData().getSetDate() == 0)
                            return;
                        boolean isopen = false;
                        // Only an apstate of 1 counts as open; any other value is shown and stored
                        // as closed.
                        if (resultSetts.getData().getApstate() == 1) {
                            isopen = true;
                        }
                        wifiApButton.setImageResource(isopen ? R.drawable.btn_s_on : R.drawable.btn_n_off);
                        // The flag is stored so that postToServer can pick which command to send
                        // on the next tap.
                        getSharedPreferences("hot_spot", Context.MODE_PRIVATE).edit().putBoolean("open", isopen).apply();


                    }
                });

    }

    private void findView() {
        wifiApButton = findViewById(R.id.wifi_ap);
        wifiApButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postToServer();
            }
        });
    }

    private void postToServer() {
        showSettingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("uuid", getUuid());
        // The command asks for the opposite of the stored flag: a stored open sends APSTATE:0, and
        // a stored closed or unset flag sends APSTATE:1. The flag is read once, before the
        // request, so the callback flips from the same value.
        final boolean isOpen = getSharedPreferences("hot_spot", Context.MODE_PRIVATE).getBoolean("open", false);

        if (isOpen) {
            map.put("cmd", "APSTATE:0");
        } else {
            map.put("cmd", "APSTATE:1");
        }
        // The command carries the current time in milliseconds.
        map.put("timeSignature", System.currentTimeMillis() + "");
        OkHttpUtils.postString().url("http://app.example/carwalk/cmd/setting")
                .content(JsonUtils.mGson.toJson(map))
                .tag(this)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new BaseCallBack<Result<String>>() {
                    @Override
                    public Result<String> parseNetworkResponse(Response response, int id) throws Exception {
                        // A missing response or body yields null, which onResponse reports as a
                        // failure.
                        if (response == null || response.body() == null)
                            return null;
                        Type type = new TypeToken<Result<String>>() {
                        }.getType();
                        Result<String> result = JsonUtils.mGson.fromJson(response.body().string(), type);
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(Result<String> resultString, int id) {
                        dismissLoadingDialog();
                        SharedPreferences sp = getSharedPreferences("hot_spot", Context.MODE_PRIVATE);
                        // Error code 1000 is the only success. The image and the stored flag then
                        // switch to the requested state; for example, a stored closed becomes open
                        // and shows btn_s_on.
                        if (resultString != null && resultString.getErrorCode() == 1000) {
                            ToastUtils.showToast(getString(R.string.settings_change_success));
                            if (null != wifiApButton) {
                                if (!isOpen) {
                                    wifiApButton.setImageResource(R.drawable.btn_s_on);
                                    sp.edit().putBoolean("open", true).apply();
                                } else {
                                    wifiApButton.setImageResource(R.drawable.btn_n_off);
                                    sp.edit().putBoolean("open", false).apply();
                                }

                            }
                        } else {
                            // Any other code, or a null result, shows the failure toast and
                            // changes nothing.
                            ToastUtils.showToast(getString(R.string.settings_change_failed));
                        }
                    }
                });
    }
}
