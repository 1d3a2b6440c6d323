/*
 * Shows and changes a device's display settings: brightness, media volume and screen-off time.
 * Cached values from SpUtils are shown first, then a background task probes whether the phone is
 * on the device's own Wi-Fi and reads the current settings either from the device or from the
 * cloud server, refreshing the views and the cache. User changes to a seek bar or the spinner are
 * posted to the same target on the pool; a success caches that single value. A successful post to
 * the device also schedules a delayed re-read through the main-looper handler.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.SettParamsBean;
import com.drabenor.xyzx.bean.SettingsBean;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.ui.callback.OnSimpleSeekBarChangeListener;
import com.drabenor.xyzx.ui.ecall.store.DeviceStore;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 显示设置：亮度、多媒体音量、息屏时间
 */
public class DisPlaySettingActivity extends BaseActivity {
    private static final String TAG = "DisPlaySettingActivity";

    private Spinner mScreenSaveTime;
    private SeekBar mLightSeekBar;
    private SeekBar mVolumeSeekBar;
    private Device mDeviceInfo;
    /**
     * Handler message code for a server settings query; the message's obj must be the Long
     * timestamp passed to queryServ.
     */
    private static final int QUERY_SERV = 0X100;
    private RelativeLayout mScreenTime;
    private TextView mLightTv;
    private LinearLayout mLightContainer;
    /**
     * Handler message code for a device settings query; the message's obj must be the Long
     * timestamp that querDevice compares against the returned setDate.
     */
    private static final int QUERR_DEVICE = 0X200;
    /**
     * Runs the blocking Wi-Fi probe and the network calls so they stay off the main thread, where
     * Android rejects network I/O.
     */
    private ExecutorService newCachedThreadPool;

    private boolean mSpinnerFlag = true;//通过此标识 忽略一次选择回调

    /**
     * Bound to the main looper, so the queued queries start on the UI thread. Both cases do
     * nothing when no device info was cached.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_SERV:
                    L.e("查询数据存储服务器");
                    if(mDeviceInfo!=null)
                    {
                        Long timeStamp = (Long) msg.obj;
                        queryServ(timeStamp, false);
                    }
                    break;
                case QUERR_DEVICE:
                    L.e("查询设备");
                    if(mDeviceInfo!=null) {
                        Long timeStamp1 = (Long) msg.obj;
                        querDevice(timeStamp1);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_layout;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.display_settings));

        mScreenSaveTime = findViewById(R.id.screen_save_time);
        mLightSeekBar = findViewById(R.id.light_seekbar);
        mVolumeSeekBar = findViewById(R.id.volume_seekabr);
        mScreenTime = findViewById(R.id.rlScreenTime);
        mLightTv = findViewById(R.id.tvLight);
        mLightContainer = findViewById(R.id.llLight);
        newCachedThreadPool = Executors.newCachedThreadPool();
        initData();

        mLightSeekBar.setOnSeekBarChangeListener(new OnSimpleSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Returns without sending anything unless the bar reports itself pressed.
                if(!seekBar.isPressed()) return;
                int progress = seekBar.getProgress();
                final HashMap<String, String> params = new HashMap<>();
                params.put("key", "brightness");
                params.put("value", "" + progress);
                // Without a network, the dragged position stays on the bar but is neither sent nor
                // cached.
                if (!NetUtils.isNetWorkConnected()) {
                    ToastUtils.showToast(getString(R.string.can_not_settings));
                } else {
                    showSettingDialog();
                    newCachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // isDrDeviceWifi makes a blocking HTTP probe, which is why the choice
                            // of target is made inside the pool task rather than in the callback.
                            if (isDrDeviceWifi()) {
                                postToDevice(params);
                            } else {
                                // The key goes up in upper case, for example "BRIGHTNESS";
                                // postToServer lowercases it again so saveToOne can match it.
                                postToServer(progress, "brightness".toUpperCase());
                            }
                        }
                    });
                }

            }
        });

        mVolumeSeekBar.setOnSeekBarChangeListener(new OnSimpleSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(!seekBar.isPressed()) return;
                final int progress = seekBar.getProgress();
                final HashMap<String, String> params = new HashMap<>();
                params.put("key", "volume");
                params.put("value", "" + progress);
                // 连着设备wifi则post到设备，否则post到服务器
                if (!NetUtils.isNetWorkConnected()) {
                    ToastUtils.showToast(getString(R.string.can_not_settings));

                } else {
                    showSettingDialog();
                    newCachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isDrDeviceWifi()) {
                                postToDevice(params);
                            } else {
                                postToServer(progress, "volume".toUpperCase());
                            }
                        }
                    });

                }
            }
        });

        mScreenSaveTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Swallows exactly one callback and clears the flag. This covers the initial
                // selection and selections that updateView shows, so they are not sent back as new
                // settings.
                if(mSpinnerFlag) {
                    mSpinnerFlag = false;
                    return;
                }
                // the spinner hands no view when it picks before it is laid out
                if (view != null) ((TextView) view).setTextColor(getBaseContext().getResources().getColor(R.color.basetextColor));
                // Positions map to minutes as 0→"2", 1→"5", 2→"10", 3→"15" and 4→"999";
                // getScreenPositon is the inverse. Any other position leaves the value empty, and
                // it is still posted.
                String content = "";
                switch (position) {
                    case 0: {
                        content = "2";
                        break;
                    }
                    case 1: {
                        content = "5";
                        break;
                    }
                    case 2: {
                        content = "10";
                        break;
                    }
                    case 3: {
                        content = "15";
                        break;
                    }
                    case 4: {
                        content = "999";
                        break;
                    }
                }
                final String con = content;
                final HashMap<String, String> params = new HashMap<>();
                params.put("key", "screenlock");
                params.put("value", con);
                // On this path the spinner keeps the new choice even though nothing was sent or
                // cached.
                if (!NetUtils.isNetWorkConnected()) {
                    ToastUtils.showToast(getString(R.string.net_connected_failed));
                    return;
                } else {
                    showSettingDialog();
                    newCachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isDrDeviceWifi()) {
                                postToDevice(params);
                            } else {
                                postToServer(con, "screenlock".toUpperCase());
                            }
                        }
                    });

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initData() {

        // Only main types 6 and 8 get the screen-time row and the brightness controls; every other
        // type shows volume alone.
        if (DeviceStore.INSTANCE.getDevice().getMainType() == 6 ||
                DeviceStore.INSTANCE.getDevice().getMainType() == 8) {
            mScreenTime.setVisibility(View.VISIBLE);
            mLightTv.setVisibility(View.VISIBLE);
            mLightContainer.setVisibility(View.VISIBLE);
        } else {
            mScreenTime.setVisibility(View.GONE);
            mLightTv.setVisibility(View.GONE);
            mLightContainer.setVisibility(View.GONE);
        }

        // The cached timestamp travels on so that a device reply only replaces what is shown when
        // its setDate is newer.
        long timeStamp = initWithSp();
        loadNewData(timeStamp);

    }

    /**
     * Loads the cached device info into mDeviceInfo, which queryServ and the handler both need. It
     * shows the cached brightness, volume and spinner position, and returns the timestamp saved
     * with them.
     */
    private long initWithSp() {
        mDeviceInfo = SpUtils.getInstance().getDeviceInfo(getApplicationContext());
        int screenSave = (int) SpUtils.getDisplaySettings(getBaseContext(), "screen_save", SpUtils.DataType.INTEGER);
        int lightValue = (int) SpUtils.getDisplaySettings(getBaseContext(), "light_value", SpUtils.DataType.INTEGER);
        int volumeValue = (int) SpUtils.getDisplaySettings(getBaseContext(), "volume_value", SpUtils.DataType.INTEGER);
        long timeStamp = (long) SpUtils.getDisplaySettings(getBaseContext(), "time_stamp", SpUtils.DataType.LONG);
        updateView(lightValue, volumeValue, screenSave);
        return timeStamp;
    }

    private void loadNewData(final long timeStamp) {

        // With no network the cached values simply stay on screen.
        if (!NetUtils.isNetWorkConnected()) {
            ToastUtils.showToast(getString(R.string.net_connected_failed));
        } else {
            showLoadingDialog(getString(R.string.updating));
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (isDrDeviceWifi()) {
                        querDevice(timeStamp);
                    } else {
                        queryServ(timeStamp, true);
                    }
                }
            });
        }
    }

    /**
     * Reports whether the phone is on the device's own Wi-Fi. It makes a synchronous GET to the
     * URL from NetUtils.getNetType() with a 4000 ms connect timeout and returns true when the body
     * text contains "200" anywhere. An IOException or a missing body gives false.
     */
    public static boolean isDrDeviceWifi() {
        Response execute = null;
        try {
            execute = OkHttpUtils.get().url(NetUtils.getNetType()).build().connectTimeOut(4000L).execute();
            if(execute!=null&&execute.body()!=null){
                String res = execute.body().string();
                return res.contains("200");
            }
        } catch (IOException e) {
            L.e("isDrDeviceWifi = "+e.getMessage());
        }
        return false;
    }

    /**
     * Posts the key/value map as a JSON body to the device's base URL. The caller has already
     * shown the settings dialog, and every callback closes it.
     */
    private void postToDevice(final HashMap<String, String> params) {
        // Taken before the request, so the follow-up query accepts only settings the device
        // stamped after this change was sent.
        final long currentTime = System.currentTimeMillis();
        OkHttpUtils.postString()
                .url(NetUtils.getPostBaseUrl())
                .content(JsonUtils.mapToJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(getString(R.string.settings_change_failed));

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDialog();
                        // A substring test on the raw reply. A reply containing neither "200" nor
                        // "500" closes the dialog without any toast.
                        if (response.contains("200")) {
                            ToastUtils.showToast(getString(R.string.settings_change_success));
                            saveToOne(params.get("key"), params.get("value"));
                            Message message = Message.obtain();
                            message.what = QUERR_DEVICE;
                            message.obj = currentTime;
                            // After 500 ms the handler calls querDevice with currentTime, which
                            // refreshes the view and cache from what the device now reports.
                            handler.sendMessageDelayed(message, 500L);
                        } else if (response.contains("500")) {
                            ToastUtils.showToast(getString(R.string.settings_change_failed));
                        }

                    }
                });
    }

    /**
     * Sends one setting to the cloud server. The command is "KEY:value", so brightness 40 becomes
     * "BRIGHTNESS:40", wrapped with the device uuid and the send time. Only error code 1000 caches
     * the value; codes 1607 and 1301 show their own toasts.
     */
    public void postToServer(Object value, String key) {
        long currentTime = System.currentTimeMillis();
        SettParamsBean settParamsBean = new SettParamsBean(getUuid(), key + ":" + value, currentTime);
        L.i(TAG + ":" + currentTime);
        OkHttpUtils.postString()
                .url("http://server.example/carwalk/cmd/setting")
                .content(JsonUtils.mGson.toJson(settParamsBean))
                .tag(this)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new BaseCallBack<Result<String>>() {
                    @Override
                    public Result<String> parseNetworkResponse(Response response, int id) throws Exception {
                        // Stays null when there is no body, so onResponse guards against a null
                        // result.
                        Result<String> result = null;
                        if (response != null && response.body() != null) {
                            Type type = new TypeToken<Result<String>>() {
                            }.getType();
                            result = JsonUtils.mGson.fromJson(response.body().string(), type);
                        }
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(Result<String> response, int id) {
                        dismissLoadingDialog();
                        if (response != null) {
                            L.e(TAG + response);
                            if (response.getErrorCode() == 1000) {
                                ToastUtils.showToast(getString(R.string.send_ord_success));
                                // Lowercasing turns "SCREENLOCK" back into "screenlock". For the
                                // screen lock, value is the minutes string, which saveToOne maps
                                // to a spinner position.
                                saveToOne(key.toLowerCase(), "" + value);
                            } else if (response.getErrorCode() == 1607) {
                                ToastUtils.showToast(getString(R.string.device_offline));
                            } else if (response.getErrorCode() == 1301) {
                                ToastUtils.showToast(getString(R.string.device_isbusy));
                            } else {
                                ToastUtils.showToast(getString(R.string.settings_change_failed));
                            }

                        }


                    }
                });

    }

    /**
     * setSelection fires onItemSelected only when the position changes, so the flag is raised
     * only then: the selection shown is not posted as a user change.
     */
    private void updateView(int brightness, int volume, int screenPosition) {
        if(screenPosition!=mScreenSaveTime.getSelectedItemPosition()){
            mSpinnerFlag = true;
        }
        // setProgress does not call onStopTrackingTouch, so these programmatic updates are never
        // posted back.
        mLightSeekBar.setProgress(brightness);
        mVolumeSeekBar.setProgress(volume);
        mScreenSaveTime.setSelection(screenPosition);
    }

    /**
     * Overwrites all four cached keys together, so the stored timestamp always belongs to the
     * stored values.
     */
    private void saveNewDatatoSp(final int brightness, final int volume, final int screenPosition, final long timeStamp) {
        SpUtils.saveDisplaySettings(getBaseContext(), "light_value", brightness);
        SpUtils.saveDisplaySettings(getBaseContext(), "volume_value", volume);
        SpUtils.saveDisplaySettings(getBaseContext(), "screen_save", screenPosition);
        SpUtils.saveDisplaySettings(getBaseContext(), "time_stamp", timeStamp);
    }

    /**
     * Caches one setting after a successful post, leaving the stored timestamp unchanged. Unknown
     * keys are ignored. Brightness and volume go through Integer.valueOf, so they must be numeric
     * strings.
     */
    private void saveToOne(String key, String value) {
        switch (key) {
            case "brightness":
                saveLightValue(value);
                break;
            case "volume":
                saveVolumeValue(value);
                break;
            case "screenlock":
                saveScreenSave(getScreenPositon(value));
                break;
        }
    }

    private void saveLightValue(String value) {
        SpUtils.saveDisplaySettings(getBaseContext(), "light_value", Integer.valueOf(value));
    }

    private void saveVolumeValue(String value) {
        SpUtils.saveDisplaySettings(getBaseContext(), "volume_value", Integer.valueOf(value));
    }

    private void saveScreenSave(int value) {

        SpUtils.saveDisplaySettings(getBaseContext(), "screen_save", value);
    }

    private void saveTimeStamp(long value) {
        SpUtils.saveDisplaySettings(getBaseContext(), "time_stamp", value);
    }

    /**
     * Maps a minutes string back to a spinner position, defaulting to 0 for empty, null or
     * unmatched input. "15" is tested before "5" because "15" also contains "5": "15"→3, "10"→2,
     * "5"→1, "999"→4.
     */
    private int getScreenPositon(String value) {
        int positon = 0;
        if (!TextUtils.isEmpty(value) && value.contains("2")) {
            positon = 0;
        } else if (!TextUtils.isEmpty(value) && value.contains("15")) {
            positon = 3;
        } else if (!TextUtils.isEmpty(value) && value.contains("10")) {
            positon = 2;
        } else if (!TextUtils.isEmpty(value) && value.contains("5")) {
            positon = 1;
        } else if (!TextUtils.isEmpty(value) && value.contains("永不") ||
                !TextUtils.isEmpty(value) && value.contains("999")) {
            positon = 4;
        }
        return positon;
    }


    /**
     * Reads the settings from the device's URL and applies them only when they are newer than
     * timeStamp.
     */
    private void querDevice(final long timeStamp) {
        //查询设备当前显示设置信息 更新信息 重新存入sp  更新显示
        L.e("device_Wifi, " + "timeStamp =" + timeStamp);
        String url = NetUtils.getSettingsBaseUrl();
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new BaseCallBack<Result<SettingsBean>>() {
                    @Override
                    public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
                        Type type = new TypeToken<Result<SettingsBean>>() {
                        }.getType();
                        return JsonUtils.mGson.fromJson(response.body().string(), type);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        L.e(" e = " + e.toString());
                    }

                    @Override
                    public void onResponse(Result<SettingsBean> resultSetts, int id) {
                        dismissLoadingDialog();
                        L.e("onResponse----resultSetts = " + resultSetts);
                        // A setDate of 0 counts as unset. Otherwise it must be strictly later than
                        // the cached or send timestamp; for example, with timeStamp 1000, a
                        // setDate of 1000 is ignored and 1001 is applied.
                        if (resultSetts.getData() != null &&
                                resultSetts.getData().getSetDate() != 0 &&
                                resultSetts.getData().getSetDate() > timeStamp) {
                            /*
                             * 更新sp和设置页面
                             */
                            L.e("update---");
                            SettingsBean data = resultSetts.getData();
                            int brightness = data.getBrightness();
                            int volume = data.getVolume();
                            String screenlock = data.getScreenlock();
                            long setDate = resultSetts.getData().getSetDate();
                            // The spinner position is derived once for the view and once for the
                            // cache, from the same screenlock string.
                            updateView(brightness, volume, getScreenPositon(screenlock));
                            saveNewDatatoSp(brightness, volume, getScreenPositon(screenlock), setDate);

                        }

                    }
                });
    }

    /**
     * Reads the settings the server holds for this device, keyed by serial number, CPU id and
     * IMEI. Without cached device info it only closes the loading dialog.
     */
    private void queryServ(final long timeStamp, final boolean isUpdate) {
        // Guards the reads of serial number, CPU id and IMEI just below; the dialog still has to
        // be closed here.
        if(mDeviceInfo==null) {
            dismissLoadingDialog();
            return;
        }
        L.e("wifi_or_mobile_data--" + "timeStamp =" + timeStamp);
        final Map<String, String> params = new HashMap<>();
        params.put("serialnumber", mDeviceInfo.deviceSn);
        params.put("cpuid", mDeviceInfo.deviceId);
        params.put("imei", mDeviceInfo.imei);
        OkHttpUtils.get()
                .params(params)
                .url("http://server.example/carwalk/property/setting")
                .tag(this)
                .build()
                .execute(new BaseCallBack<Result<SettingsBean>>() {
                    @Override
                    public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
                        Type type = new TypeToken<Result<SettingsBean>>() {
                        }.getType();
                        return JsonUtils.mGson.fromJson(response.body().string(), type);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.e(TAG, "queryServ--onError" + e.getMessage());
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(Result<SettingsBean> response, int id) {
                        dismissLoadingDialog();
                        L.e(TAG, "queryServ--onResponse:" + response);
                        L.i(TAG + "response = " + response.getData());
                        // Unlike querDevice, no timestamp comparison is made: any returned data is
                        // cached and then shown.
                        if (response.getData() != null) {
                            long setDate = response.getData().getSetDate();
                            int brightness = response.getData().getBrightness();
                            int volume = response.getData().getVolume();
                            String screenlock = response.getData().getScreenlock();
                            saveNewDatatoSp(brightness, volume, getScreenPositon(screenlock), setDate);
                            updateView(brightness, volume, getScreenPositon(screenlock));


                        } else {
                            App.toast("未查到设备状态信息");
                        }
                    }
                });
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed device query so it cannot touch the views after the activity
        // is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
