/*
 * Shows and changes three on/off settings of a device (FM, Bluetooth phone and speech
 * recognition), keeping a local copy of them with a timestamp in the SpUtils link values. On
 * start, the switches are filled from that cache. loadNewData then asks for fresh values on a
 * thread pool. It goes to the device's local URL when DisPlaySettingActivity.isDrDeviceWifi() is
 * true and to the remote setting endpoint otherwise, and either reply passes through updateView
 * and saveDataToSp. A user toggle takes the same two routes through postTo, postToDevice or
 * postToServer, and a failed send calls restoreState to flip the switch back. Listeners act only
 * on pressed switches, so the programmatic setChecked calls never send a command.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.SettParamsBean;
import com.drabenor.xyzx.bean.SettingsBean;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.ui.ecall.store.DeviceStore;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * description：互联设置界面
 */

public class LinkSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LinkSettingActivity";
    private Switch mFmSwh, mBluetoothSwh, mRecognitionSwh;
    private RadioGroup mSpeechRecogGp;
    /**
     * Shown while speech recognition is off and hidden while it is on; its clicks go to onClick,
     * which shows the open_sensor_switch hint.
     */
    private View mOverView;
    //添加蓝牙互联
    private RelativeLayout mRlBt;
    /**
     * Bit tested against the device's secondary type in loadNewData; when it is set, the Bluetooth
     * row is shown.
     */
    private static final int HAS_BT = 0x01;
    private Device mDeviceInfo;
    /**
     * Message codes for handler; each message carries a timestamp, boxed as a Long, which is
     * passed on to the query.
     */
    private static final int QUERR_DEVICE = 0x100;
    private static final int QUERY_SERV = 0x200;
    RadioButton mRadioLow, mRadioMid, mRadioHigh;
    /**
     * Runs the first query and each outgoing command off the main thread; it is created in
     * initViews before initData submits work to it.
     */
    private ExecutorService newCachedThreadPool;
    /**
     * Bound to the main looper, so delayed re-queries start on the UI thread; onDestroy removes
     * any pending messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERR_DEVICE:
                    // msg.obj must hold a Long timestamp; it is unboxed here and used as the
                    // freshness bar for the device reply.
                    querDevice((long) msg.obj);
                    break;
                case QUERY_SERV:
                    L.e(TAG, "发起时间=" + msg.obj);
                    querServer((long) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.link_settings_layout;
    }

    /**
     * 分发outline按点击事件，显示提醒
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // In the shown code, only the overlay is registered with this listener under this id.
        if (v.getId() == R.id.overlay_view)
            ToastUtils.showToast(getString(R.string.open_sensor_switch));
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.linked_setting));

        mFmSwh = findViewById(R.id.fm_swh);
        mBluetoothSwh = findViewById(R.id.bluetooth_swh);
        mRecognitionSwh = findViewById(R.id.speech_recognition_swh);
        mSpeechRecogGp = findViewById(R.id.recognition_rdg);
        mOverView = findViewById(R.id.overlay_view);
        mRlBt = findViewById(R.id.rl_bt);
        mRadioLow = findViewById(R.id.low_button_recog);
        mRadioMid = findViewById(R.id.mid_button_recog);
        mRadioHigh = findViewById(R.id.high_button_recog);

        newCachedThreadPool = Executors.newCachedThreadPool();

        // Fills the switches from the cache and starts the refresh before any listener is
        // attached; later setChecked calls from replies are stopped by the isPressed guards.
        initData();
        // One map per switch, reused on every toggle; each put overwrites the same two entries,
        // key and value.
        final Map<String, String> fmParams = new HashMap<>();
        final Map<String, String> bluetoothParams = new HashMap<>();
        final Map<String, String> speechParams = new HashMap<>();

        mFmSwh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                L.e(TAG, "mFmSwh --- onCheckedChanged");
                // A setChecked call from code leaves the switch unpressed, so updates from
                // updateView, restoreState or postTo end here without sending anything.
                if (!compoundButton.isPressed()) return;
                fmParams.put("key", "fmstate");
                fmParams.put("value", b ? "1" : "0");
                // The map becomes the JSON body for the device route, e.g. key fmstate with value
                // 1 for turning FM on; the server route uses only the key and the flag.
                postTo(fmParams, "fmstate", b);
            }
        });
        mBluetoothSwh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed()) return;
                bluetoothParams.put("key", "bluetoothphone");
                bluetoothParams.put("value", b ? "1" : "0");
                postTo(bluetoothParams, "bluetoothphone", b);
            }
        });
        mRecognitionSwh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!compoundButton.isPressed())
                    return;
                speechParams.put("key", "speechre");
                speechParams.put("value", b ? "1" : "0");
                // The overlay changes at once, before any reply; if the send fails, backRegState
                // puts it back to match the restored switch.
                if (b)
                    mOverView.setVisibility(View.GONE);
                else {
                    mOverView.setVisibility(View.VISIBLE);
                    mOverView.setOnClickListener(LinkSettingActivity.this);
                }
                postTo(speechParams, "speechre", b);
            }
        });
    }

    /**
     * Sends one toggle: params is the device body, key names the setting and checked is the new
     * state. With no network, the touched switch is flipped back at once; otherwise
     * showSettingDialog is called and the send runs on the pool.
     */
    private void postTo(final Map<String, String> params, final String key, final boolean checked) {
        if (!NetUtils.isNetWorkConnected()) {
            ToastUtils.showToast(getString(R.string.net_connected_failed));
            //setChecked 触发的回调因开关未被按下而被忽略
            if (key.contains("fm"))
                mFmSwh.setChecked(!checked);
            else if (key.contains("blue"))
                mBluetoothSwh.setChecked(!checked);
            else mRecognitionSwh.setChecked(!checked);
        } else {
            showSettingDialog();
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The route is chosen as in loadNewData; the server gets the key in upper case
                    // and the flag as 1 or 0, e.g. FMSTATE and 1.
                    if (DisPlaySettingActivity.isDrDeviceWifi())
                        postToDevice(params, key, checked);
                    else
                        postToServer(key.toUpperCase(), checked ? 1 : 0);
                }
            });
        }
    }

    private void initData() {
        // The cache fills the screen at once, and its timestamp becomes the bar that a device
        // reply must pass.
        long timeStamp = initWithSp();
        L.e(TAG, "initData--- timeStamp = " + timeStamp);
        loadNewData(timeStamp);
    }

    /**
     * 使用sp缓存获取设置对应的状态
     */
    private long initWithSp() {
        // mDeviceInfo is read only here; querServer returns early when it is null.
        mDeviceInfo = SpUtils.getInstance().getDeviceInfo(getApplicationContext());
        boolean fmState = (boolean) SpUtils.getLinkValue(getApplicationContext(), "fm_state", SpUtils.DataType.BOOLEAN);
        boolean btState = (boolean) SpUtils.getLinkValue(getApplicationContext(), "bluetooth_state", SpUtils.DataType.BOOLEAN);
        boolean recogState = (boolean) SpUtils.getLinkValue(getApplicationContext(), "recog_state", SpUtils.DataType.BOOLEAN);
        // Time of the cached values; querDevice applies a device reply only when its setDate is
        // later than this.
        long init_timeStamp = (long) SpUtils.getLinkValue(getApplicationContext(), "time_stamp", SpUtils.DataType.LONG);
        L.e(TAG, "fmState = " + fmState + " btState = " + btState + " timeStamp = " + init_timeStamp + " recogState = " + recogState);
        updateView(fmState, btState, recogState);
        return init_timeStamp;
    }

    private void loadNewData(final long timeStamp) {
        // Example: a secondary type of 3 (binary 11) has bit 0x01 set, so the Bluetooth row shows;
        // with 2 the row is hidden.
        if ((DeviceStore.INSTANCE.getDevice().getSecondaryType() & HAS_BT) == HAS_BT)
            mRlBt.setVisibility(View.VISIBLE);
        else mRlBt.setVisibility(View.GONE);
        // Without a network the cached values stay on screen and no loading dialog is opened.
        if (!NetUtils.isNetWorkConnected()) {
            ToastUtils.showToast(getString(R.string.net_connected_failed));
        } else {
            // Closed by dismissLoadingDialog in each reply and error callback, or at once in
            // querServer when no device info is cached.
            showLoadingDialog(getString(R.string.updating));
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (DisPlaySettingActivity.isDrDeviceWifi())
                        querDevice(timeStamp);
                    else querServer(timeStamp);
                }
            });
        }
    }

    /**
     * 查询设备
     */
    private void querDevice(final long timeStamp) {
        // Reads the settings from the device's local URL; the body is parsed with Gson into
        // Result<SettingsBean> before the callbacks run.
        OkHttpUtils.get().url(NetUtils.getSettingsBaseUrl()).tag(this).build().execute(new BaseCallBack<Result<SettingsBean>>() {


            @Override
            public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
                return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<SettingsBean>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On error the switches keep the values already shown from the cache.
                L.e(TAG, "e=" + e.toString());
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Result<SettingsBean> response, int id) {
                dismissLoadingDialog();
                // Applied only if newer: with a cached stamp of 1000, a setDate of 1500 updates
                // the switches and the cache, while 900 or 0 leaves both unchanged.
                if (response.getData() != null && response.getData().getSetDate() != 0 && response.getData().getSetDate() > timeStamp) {
                    //缓存数据
                    boolean fmState = response.getData().getFmstate() == 1;
                    boolean btState = response.getData().getBluetoothphone() == 1;
                    boolean recogState = response.getData().getSpeechre() == 1;
                    long new_timeStamp = response.getData().getSetDate();
                    updateView(fmState, btState, recogState);
                    saveDataToSp(fmState, btState, recogState, new_timeStamp);
                }
            }
        });
    }

    private void querServer(final long timeStamp) {
        // Without cached device info no server query is made, and the loading dialog closes.
        if (mDeviceInfo == null) {
            dismissLoadingDialog();
            return;
        }
        // The device is identified to the server by the cached serial number, CPU id and IMEI.
        Map<String, String> params = new HashMap<>();
        params.put("serialnumber", mDeviceInfo.deviceSn);
        params.put("cpuid", mDeviceInfo.deviceId);
        params.put("imei", mDeviceInfo.imei);
        OkHttpUtils.get().params(params).url("http://api.vendor.example/carwalk/property/setting").tag(this).build().execute(new BaseCallBack<Result<SettingsBean>>() {
            @Override
            public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
                return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<SettingsBean>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.e("onError----");
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Result<SettingsBean> response, int id) {
                dismissLoadingDialog();
                // Unlike querDevice, any non-null data is applied and cached with no timestamp
                // check, and its setDate becomes the new cached stamp.
                if (response.getData() != null) {
                    long timeStamp = response.getData().getSetDate();
                    boolean fm = response.getData().getFmstate() == 1;
                    boolean bt = response.getData().getBluetoothphone() == 1;
                    boolean res = response.getData().getSpeechre() == 1;
                    updateView(fm, bt, res);
                    saveDataToSp(fm, bt, res, timeStamp);
                }
            }

        });
    }

    /**
     * The overlay follows the recognition state: shown when it is off, hidden when it is on.
     */
    private void updateView(boolean fm, boolean bt, boolean res) {
        // These calls fire the switch listeners, which return at once because the switches are not
        // pressed.
        mFmSwh.setChecked(fm);
        mBluetoothSwh.setChecked(bt);
        mRecognitionSwh.setChecked(res);
        if (!res) {
            mOverView.setVisibility(View.VISIBLE);
            mOverView.setOnClickListener(LinkSettingActivity.this);
        } else mOverView.setVisibility(View.GONE);
    }


    /**
     * Writes the three flags together with the stamp that describes them; saveToOne, by contrast,
     * updates a single flag and leaves the stamp as it is.
     */
    private void saveDataToSp(boolean fmState, boolean bluetoothState, boolean recogState, long timeStamp) {
        SpUtils.saveLinkValue(getApplicationContext(), "fm_state", fmState);
        SpUtils.saveLinkValue(getApplicationContext(), "bluetooth_state", bluetoothState);
        SpUtils.saveLinkValue(getApplicationContext(), "recog_state", recogState);
        SpUtils.saveLinkValue(getApplicationContext(), "time_stamp", timeStamp);
    }

    /**
     * 局域网发送指令
     */
    private void postToDevice(final Map<String, String> params, final String key, final boolean checked) {
        // Taken before the request, so the later re-read accepts only device data set after this
        // send.
        final long sendTime = System.currentTimeMillis();
        // The map is serialised to JSON and posted to the device's local URL.
        OkHttpUtils.postString().url(NetUtils.getPostBaseUrl()).content(JsonUtils.mapToJson(params)).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.e(TAG, "e=" + e.toString());
                dismissLoadingDialog();
                restoreState(key);
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();

                // Any reply containing the text "200" counts as success; any other flips the
                // switch back.
                if (response != null && response.contains("200")) {
                    ToastUtils.showToast(getString(R.string.send_ord_success));
                    // Caches only the changed flag; the stored timestamp is not touched.
                    saveToOne(key, checked);
                    Message message = Message.obtain();
                    message.what = QUERR_DEVICE;
                    message.obj = sendTime;
                    // Re-reads the device 500 ms later through the main-thread handler, using
                    // sendTime as the freshness bar.
                    handler.sendMessageDelayed(message, 500);
                } else {
                    ToastUtils.showToast(getString(R.string.settings_change_failed));
                    restoreState(key);
                }
            }
        });
    }

    /**
     * Matches lower-case keys only, which is why postToServer lowercases its key before calling;
     * an unknown key saves nothing.
     */
    private void saveToOne(String key, boolean checked) {
        L.e("key=" + key);
        switch (key) {
            case "fmstate":
                saveFmState(checked);
                break;
            case "bluetoothphone":
                saveBtPhoneStae(checked);
                break;
            case "speechre":
                saveRegState(checked);
                break;
        }
    }

    private void saveFmState(boolean bool) {
        SpUtils.saveLinkValue(getApplicationContext(), "fm_state", bool);
    }

    private void saveBtPhoneStae(boolean bool) {
        SpUtils.saveLinkValue(getApplicationContext(), "bluetooth_state", bool);
    }

    private void saveRegState(boolean bool) {
        SpUtils.saveLinkValue(getApplicationContext(), "recog_state", bool);
    }

    /**
     * 互联版发送指令
     *
     * @param key
     * @param value
     */
    private void postToServer(final String key, final int value) {
        // Sent in SettParamsBean along with getUuid() and the text key:value, e.g. FMSTATE:1.
        long stamp = System.currentTimeMillis();
        SettParamsBean paramsBean = new SettParamsBean(getUuid(), key + ":" + value, stamp);
        L.e("LinkSettingActivity:" + stamp);
        OkHttpUtils.postString().url("http://api.vendor.example/carwalk/cmd/setting").content(JsonUtils.mGson.toJson(paramsBean)).tag(this).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new BaseCallBack<Result<String>>() {
            @Override
            public Result<String> parseNetworkResponse(Response response, int id) throws Exception {
                // A null reply or body yields null, which onResponse treats as a failure.
                if (response != null && response.body() != null)
                    return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<String>>() {
                    }.getType());
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                restoreState(key);
            }

            @Override
            public void onResponse(Result<String> response, int id) {
                dismissLoadingDialog();
                if (response != null) {
                    L.e(TAG + response);
                    // 1000 means success, and the flag is cached under the lower-case key; 1607
                    // and 1301 show the device_offline and device_isbusy messages, and those codes
                    // and any other one flip the switch back.
                    if (response.getErrorCode() == 1000) {
                        ToastUtils.showToast(getString(R.string.send_ord_success));
                        L.e(value + "<<<");
                        saveToOne(key.toLowerCase(), value == 1);
                    } else if(response.getErrorCode() == 1607) {
                        ToastUtils.showToast(getString(R.string.device_offline));
                        restoreState(key);
                    } else if(response.getErrorCode() == 1301) {
                        ToastUtils.showToast(getString(R.string.device_isbusy));
                        restoreState(key);
                    } else {
                        restoreState(key);
                        ToastUtils.showToast(getString(R.string.settings_change_failed));
                    }
                } else {
                    // An empty body, like an error, flips the switch back.
                    restoreState(key);
                }
            }
        });
    }

    private void backFmState() {
        //setChecked 触发的回调因开关未被按下而被忽略
        mFmSwh.setChecked(!mFmSwh.isChecked());
    }

    private void backBtState() {
        mBluetoothSwh.setChecked(!mBluetoothSwh.isChecked());
    }

    /**
     * Flips recognition back and sets the overlay's visibility to match the new state, as
     * updateView does.
     */
    private void backRegState() {
        mRecognitionSwh.setChecked(!mRecognitionSwh.isChecked());
        if (mRecognitionSwh.isChecked())
            mOverView.setVisibility(View.GONE);
        else mOverView.setVisibility(View.VISIBLE);
    }

    /**
     * The key may arrive in upper case from postToServer, so it is lowercased first. The switch's
     * current state is inverted, so this assumes the switch still shows the value the failed send
     * asked for.
     */
    private void restoreState(String key) {
        key = key.toLowerCase();
        L.e(key + "=key");
        if ("fmstate".equals(key))
            backFmState();
        else if ("bluetoothphone".equals(key))
            backBtState();
        else if ("speechre".equals(key))
            backRegState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending device re-query so that none starts after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
