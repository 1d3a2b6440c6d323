/*
 * Displays and edits a device's driving settings: an ADAS switch, driving and parking sensor
 * switches, and driving and parking sensor levels. On start it fills the controls from values
 * cached through SpUtils. It then asks for fresh values, either from the device directly when
 * DisPlaySettingActivity.isDrDeviceWifi() is true or from a backend service otherwise, and caches
 * and shows what comes back. A user change builds a key/value map and sends it on a cached thread
 * pool along the same device-or-server route. A failure flips the control back; a success saves
 * the value locally (server route) or schedules a device re-query after 500 ms through the
 * main-thread handler, whose time stamp decides whether the device data is new enough to apply.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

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
import com.drabenor.xyzx.ui.ecall.store.DeviceStore;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 行车配置页面
 */
public class DrivingSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row holding the ADAS switch; loadNewData shows or hides it from the device's secondary type
     * bits.
     */
    private RelativeLayout mAdas;
    private Switch mAdaSwh;
    private Switch mDrivingSwh;
    private Switch mParkingSwh;
    /**
     * Overlays shown while the matching sensor switch is off; their click listener is this
     * activity, which answers with a prompt toast.
     */
    private View mDrivingOverlay;
    private View mParkingOverLay;
    private RadioGroup mDrivingGoup;
    private RadioGroup mParkingGroup;
    /**
     * Serial number, CPU id and IMEI used by querServer; loaded in initViewWithSp, which runs
     * before any query is started.
     */
    private Device mDeviceInfo;
    private static boolean isFirstIn = false;

    /**
     * Runs every send and every query off the main thread.
     */
    private ExecutorService newCachedThreadPool;
    private static final String TAG = "DrivingSettingActivity";
    /**
     * Handler message codes; the message object carries the long time stamp handed to querDevice
     * or querServer.
     */
    private static final int QUERR_DEVICE = 256;
    /**
     * Bit mask tested against the device's secondary type; the ADAS row shows when (type & 2)
     * equals 2.
     */
    private static final int HAS_ADAS = 2;
    private static final int QUERY_SERV = 512;


    @Override
    protected int getLayoutId() {
        return R.layout.driving_setting_layout;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.driving_settings));
        mAdaSwh = findViewById(R.id.adas_swh);
        mDrivingSwh = findViewById(R.id.driving_gesonsor_swh);
        mParkingSwh = findViewById(R.id.paking_gsonsor_swh);
        mDrivingOverlay = findViewById(R.id.driving_overlay);
        mParkingOverLay = findViewById(R.id.parking_overlay);
        mDrivingGoup = findViewById(R.id.driving_level);
        mParkingGroup = findViewById(R.id.parking_level);
        mAdas = findViewById(R.id.rl_adas);

        // Created before initData, because loadNewData submits its query to this pool.
        newCachedThreadPool = Executors.newCachedThreadPool();

        initData();

        // One parameter map per control, refilled on every change with the device-side key and
        // value before being handed to postTo.
        final HashMap<String, String> adasParams = new HashMap<>();
        final HashMap<String, String> drivingSensorParams = new HashMap<>();
        final HashMap<String, String> parkingSensorParams = new HashMap<>();
        final HashMap<String, String> drivingLevelParams = new HashMap<>();
        final HashMap<String, String> parkingLevelParams = new HashMap<>();


        mAdaSwh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean
                    isChecked) {
                // setChecked calls from updateView and the restore helpers also fire this
                // listener; the isPressed check lets only a user touch send a request, so showing
                // fetched values never goes back out as a new setting.
                if (!buttonView.isPressed()) {
                    return;
                }
                adasParams.put("key", "adas");
                // Switch values go as "1" or "0", matching the 1 or 0 that postToServer later
                // tests to choose saveToOne.
                adasParams.put("value", isChecked ? "1" : "0");
                postTo(adasParams, "adas", isChecked);
            }
        });

        mDrivingSwh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                drivingSensorParams.put("key", "drgsensor");
                drivingSensorParams.put("value", isChecked ? "1" : "0");
                // The overlay follows the new state at once, before the request; restoreState
                // flips it back if the request fails.
                updateDrOverLay(isChecked);
                postTo(drivingSensorParams, "drgsensor", isChecked);
            }
        });

        mParkingSwh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                parkingSensorParams.put("key", "gsensor");
                parkingSensorParams.put("value", isChecked ? "1" : "0");
                updatePkOverLay(isChecked);
                postTo(parkingSensorParams, "gsensor", isChecked);
            }
        });

        mDrivingGoup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only a press on one of the first three radio buttons counts, so check() calls
                // from updateView and restoreLevel send nothing.
                if (group.getChildAt(0).isPressed() || group.getChildAt(1).isPressed() || group.getChildAt(2).isPressed()) {
                    // Radio ids map to level codes: high 20001, normal 20002, low 20003; an
                    // unknown id leaves 0.
                    int level = 0;
                    switch (checkedId) {
                        case R.id.high_driving_gsensor:
                            level = 20001;
                            break;
                        case R.id.normal_driving_gsensor:
                            level = 20002;
                            break;
                        case R.id.low_driving_gsensor:
                            level = 20003;
                            break;
                        default:
                            break;
                    }
                    drivingLevelParams.put("key", "drgsensorlevel");
                    drivingLevelParams.put("value", "" + level);

                    // The int overload of postTo is chosen here, so on the server route the level
                    // goes out as, for example, DRGSENSORLEVEL:20002.
                    postTo(drivingLevelParams, "drgsensorlevel", level);
                }
            }
        });

        mParkingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same pressed check and id-to-code mapping as the driving group, with parking
                // codes 30001 to 30003.
                if (group.getChildAt(0).isPressed() || group.getChildAt(1).isPressed() || group.getChildAt(2).isPressed()) {
                    int level = 0;
                    switch (checkedId) {
                        case R.id.high_parking_gsensor:
                            level = 30001;
                            break;
                        case R.id.normal_parking_gsensor:
                            level = 30002;
                            break;
                        case R.id.low_parking_gsensor:
                            level = 30003;
                            break;
                        default:
                            break;
                    }
                    parkingLevelParams.put("key", "gsensorlevel");
                    parkingLevelParams.put("value", "" + level);
                    postTo(parkingLevelParams, "gsensorlevel", level);
                }
            }
        });
    }


    /**
     * 发送开关设置；无网络时将开关恢复到原状态
     */
    private void postTo(final HashMap<String, String> params, final String key, final boolean isChecked) {
        // Without a network nothing is sent; the switch is set back to the opposite of the new
        // state, and for the two sensor switches the overlay follows.
        if (!NetUtils.isNetWorkConnected()) {
            ToastUtils.showToast(getString(R.string.net_connected_failed));
            if (key.equals("adas")) {
                mAdaSwh.setChecked(!isChecked);
            } else if ("drgsensor".equals(key)) {
                mDrivingSwh.setChecked(!isChecked);
                updateDrOverLay(!isChecked);
            } else if ("gsensor".equals(key)) {
                mParkingSwh.setChecked(!isChecked);
                updatePkOverLay(!isChecked);
            }
        } else {
            // The dialog stays up until a request callback or an early return in postToServer
            // dismisses it.
            showSettingDialog();
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The route is decided on the pool thread: the raw map goes straight to the
                    // device over its Wi-Fi, otherwise the server gets the upper-cased key and 1
                    // or 0.
                    if (DisPlaySettingActivity.isDrDeviceWifi()) {
                        postToDevice(params);
                    } else {
                        postToServer(key.toUpperCase(), isChecked ? 1 : 0);
                    }
                }
            });
        }
    }

    /**
     * Level variant of postTo; it routes sends the same way, but with no network it restores the
     * radio group from the stored level instead of flipping a switch.
     */
    private void postTo(final HashMap<String, String> params, final String key, final int level) {
        if (!NetUtils.isNetWorkConnected()) {
            ToastUtils.showToast(getString(R.string.net_connected_failed));
            // restoreLevel is posted to the main-thread handler, so the group is re-checked after
            // the current change callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    restoreLevel(key);
                }
            });
        } else {
            showSettingDialog();
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (DisPlaySettingActivity.isDrDeviceWifi()) {
                        postToDevice(params);
                    } else {
                        postToServer(key.toUpperCase(), level);
                    }
                }
            });
        }
    }

    /**
     * Posts the map as JSON to the device's base URL and counts any response text containing "200"
     * as success.
     */
    private void postToDevice(HashMap<String, String> map) {
        // Taken before the request, so the follow-up device query only applies settings whose set
        // date is later than this send.
        final long timeStamp = System.currentTimeMillis();
        final String key = map.get("key");
        String url = NetUtils.getPostBaseUrl();
        String json = JsonUtils.mapToJson(map);
        OkHttpUtils
                .postString()
                .url(url)
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.e(TAG, "e=" + e.toString());
                        dismissLoadingDialog();
                        // restoreState receives the lower-case device key such as "drgsensor";
                        // level keys match none of its branches.
                        restoreState(key);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDialog();
                        if (response.contains("200")) {
                            ToastUtils.showToast(getString(R.string.send_ord_success));
                            Message msg = Message.obtain();
                            // On success nothing is saved here; the device is asked again after
                            // 500 ms, and querDevice caches and shows the result only if it is
                            // newer than this send.
                            msg.what = QUERR_DEVICE;
                            msg.obj = timeStamp;
                            handler.sendMessageDelayed(msg, 500);

                        } else {
                            ToastUtils.showToast(getString(R.string.settings_change_failed));
                            restoreState(key);
                        }
                    }
                });
    }

    /**
     * Runs on the pool thread. Sends KEY:value with the device uuid and a time stamp, reads the
     * reply into a Result<String>, and lets its error code pick the outcome.
     */
    private void postToServer(final String key, final int value) {
        // With no uuid nothing is sent; only the dialog is closed, on the main thread through the
        // handler.
        if (getUuid() == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
            return;
        }
        long timeStamp = System.currentTimeMillis();
        // Example: key "ADAS" with value 1 gives the command text "ADAS:1"; a level gives text
        // such as "GSENSORLEVEL:30003".
        SettParamsBean paramsBean = new SettParamsBean(getUuid(), key + ":" + value, timeStamp);
        L.e(TAG + ":" + timeStamp);
        String params = JsonUtils.mGson.toJson(paramsBean);
        OkHttpUtils.postString()
                .url("https://app.backend.example/carwalk/cmd/setting")
                .content(params)
                .tag(this)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new BaseCallBack<Result<String>>() {
                    @Override
                    public Result<String> parseNetworkResponse(Response response, int
                            id) throws Exception {
                        // A missing response or body yields null, which onResponse treats as a
                        // failure and passes to restoreState.
                        if (response != null) {
                            if (response.body() != null) {
                                return JsonUtils.mGson.fromJson(response.body().string(), new
                                        TypeToken<Result<String>>() {
                                        }.getType());
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(getString(R.string.settings_change_failed));
                        restoreState(key);
                    }

                    @Override
                    public void onResponse(final Result<String> response, int id) {
                        dismissLoadingDialog();
                        if (response != null) {
                            L.e(TAG + response);
                            // 1000 means success; 1607 and 1301 show the device-offline and
                            // device-busy toasts, any other code shows the generic failure toast,
                            // and every non-success path calls restoreState.
                            if (response.getErrorCode() == 1000) {
                                ToastUtils.showToast(getString(R.string.send_ord_success));
                                L.e("value =" + value);
                                // Switch values are only 0 or 1 and level codes start at 20001, so
                                // the value alone tells which save to use.
                                if (value == 1 || value == 0) {
                                    saveToOne(key, value == 1);
                                } else {
                                    saveLevel(key, value);
                                }
                            } else if (response.getErrorCode() == 1607) {
                                ToastUtils.showToast(getString(R.string.device_offline));
                                restoreState(key);
                            } else if (response.getErrorCode() == 1301) {
                                ToastUtils.showToast(getString(R.string.device_isbusy));
                                restoreState(key);
                            } else {
                                ToastUtils.showToast(getString(R.string.settings_change_failed));
                                restoreState(key);
                            }
                        } else {
                            restoreState(key);
                        }
                    }
                });
    }

    /**
     * 设置失败时，恢复Switch要关闭前的状态
     */
    private void restoreState(String key) {
        // Keys arrive upper-case from the server route and lower-case from the device route, so
        // they are lowered before matching.
        String lowerKey = key.toLowerCase();
        L.e(lowerKey + " = key");
        // Only the three switch keys are handled; a level key reaches no branch and changes
        // nothing.
        if ("adas".equals(lowerKey)) {
            restoreAdas();
        } else if ("drgsensor".equals(lowerKey)) {
            restoreDrgsensor();
        } else if ("gsensor".equals(lowerKey)) {
            restorePkgsensor();
        }
    }

    /**
     * 界面还原到上一状态
     * 开关
     */
    private void restoreAdas() {
        // The switch already shows the new state that failed, so inverting its current state
        // returns it to the previous one.
        mAdaSwh.setChecked(!mAdaSwh.isChecked());
    }

    /**
     * 界面还原到上一状态
     * 开关
     */
    private void restoreDrgsensor() {
        mDrivingSwh.setChecked(!mDrivingSwh.isChecked());
        // The overlay is recomputed from the restored switch state.
        updateDrOverLay(mDrivingSwh.isChecked());
    }

    /**
     * 界面还原到上一状态
     * 开关
     */
    private void restorePkgsensor() {
        mParkingSwh.setChecked(!mParkingSwh.isChecked());
        updatePkOverLay(mParkingSwh.isChecked());
    }

    /**
     * Re-checks the radio group from the level last stored locally, not from what the user picked.
     * A stored code above normal selects low, equal selects normal, anything lower selects high;
     * for example a stored 30003 selects low parking.
     */
    private void restoreLevel(String key) {
        if ("drgsensorlevel".equals(key)) {
            int drLevel = (int) SpUtils.getDringValue(getApplicationContext(), "drgsensor_level", SpUtils.DataType.INTEGER);
            mDrivingGoup.check(drLevel > 20002 ? R.id.low_driving_gsensor : drLevel == 20002 ? R.id.normal_driving_gsensor : R.id.high_driving_gsensor);
        } else if ("gsensorlevel".equals(key)) {
            int pkLevel = (int) SpUtils.getDringValue(getApplicationContext(), "parkgsensor_level", SpUtils.DataType.INTEGER);
            mParkingGroup.check(pkLevel > 30002 ? R.id.low_parking_gsensor : pkLevel == 30002 ? R.id.normal_parking_gsensor : R.id.high_parking_gsensor);
        }
    }

    /**
     * 将单独的参数存入sp
     */
    private void saveToOne(String key, boolean value) {
        L.e("saveToOne --key = " + key + " valeue =" + value);
        // Server keys are upper-case, so they are lowered to match these cases; any other key is
        // ignored.
        switch (key.toLowerCase()) {
            case "adas":
                saveAdasValue(value);
                break;
            case "drgsensor":
                saveDrgsensorValue(value);
                break;
            case "gsensor":
                saveGensensorValue(value);
                break;
            default:
                break;
        }
    }

    /**
     * Stores a level code under the same local keys that initViewWithSp and restoreLevel read
     * back.
     */
    private void saveLevel(String key, int value) {
        L.e("saveToOne --key = " + key + " valeue =" + value);
        switch (key.toLowerCase()) {
            case "drgsensorlevel":
                SpUtils.saveDrivingValue(getBaseContext(), "drgsensor_level", value);
                break;
            case "gsensorlevel":
                SpUtils.saveDrivingValue(getBaseContext(), "parkgsensor_level", value);
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Order matters: the cached values, time stamp and mDeviceInfo are loaded first, and
        // loadNewData's queries need both the time stamp and the device identity.
        isFirstIn = true;
        long timeStamp = initViewWithSp();
        loadNewData(timeStamp);
    }

    /**
     * 不含ADAS的设备隐藏该处
     */
    private void loadNewData(final long timeStamp) {
        int second = DeviceStore.INSTANCE.getDevice().getSecondaryType();
        // Example: secondary type 3 gives 3 & 2 = 2, so the row shows; 5 gives 0, so the row is
        // hidden.
        if ((second & 2) == HAS_ADAS) {
            mAdas.setVisibility(View.VISIBLE);
        } else {
            mAdas.setVisibility(View.GONE);
        }
        // Offline, the cached values already set by initViewWithSp stay on screen and no query
        // runs.
        if (!NetUtils.isNetWorkConnected()) {
            ToastUtils.showToast(getString(R.string.net_connected_failed));
        }
        // 查询最新数据
        else {
            showLoadingDialog(getString(R.string.updating));
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Same device-or-server choice as the send path.
                    if (DisPlaySettingActivity.isDrDeviceWifi()) {
                        querDevice(timeStamp);
                    } else {
                        querServer(timeStamp);
                    }
                }
            });

        }
    }


    /**
     * 保存和修改ADAS开启状态
     */
    private void saveAdasValue(boolean value) {
        SpUtils.saveDrivingValue(getBaseContext(), "adas_state", value);
    }

    /**
     * 保存和修改行车模式开启状态
     */
    private void saveDrgsensorValue(boolean value) {
        // Besides storing the state, it hides the driving overlay when the sensor is on and shows
        // it when the sensor is off.
        SpUtils.saveDrivingValue(getBaseContext(), "drgsensor_state", value);
        if (value) {
            mDrivingOverlay.setVisibility(View.GONE);
        } else {
            mDrivingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存和修改停车模式开启状态
     */
    private void saveGensensorValue(boolean value) {
        // Same as the driving version, for the parking state and its overlay.
        SpUtils.saveDrivingValue(getBaseContext(), "gsensor_state", value);
        if (value) {
            mParkingOverLay.setVisibility(View.GONE);
        } else {
            mParkingOverLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the server with the device's serial number, CPU id and IMEI. Any reply with data
     * replaces the cached and shown values, whatever its set date.
     */
    private void querServer(final long timeStamp) {
        L.e("wifi_or_mobile_data---connected");
        HashMap<String, String> params = new HashMap<>();
        params.put("serialnumber", mDeviceInfo.deviceSn);
        params.put("cpuid", mDeviceInfo.deviceId);
        params.put("imei", mDeviceInfo.imei);

        OkHttpUtils.get()
                .params(params)
                .url("https://app.backend.example/carwalk/property/setting")
                .tag(this)
                .build()
                .execute(new BaseCallBack<Result<SettingsBean>>() {
                    @Override
                    public Result<SettingsBean> parseNetworkResponse(Response response, int
                            id) throws Exception {
                        return JsonUtils.mGson.fromJson(response.body().string(), new
                                TypeToken<Result<SettingsBean>>() {
                                }.getType());
                    }

                    // On failure only the dialog closes; the cached values stay on screen.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        L.e("onError----");
                    }

                    @Override
                    public void onResponse(final Result<SettingsBean> response, int id) {
                        dismissLoadingDialog();

                        if (response != null && response.getData() != null) {
                            updateSpAndView(response);
                        }
                    }
                });
    }


    /**
     * 服务器或设备查询出的数据 解析存入SP,并更新界面
     */
    private void updateSpAndView(Result<SettingsBean> result) {

        // A flag counts as on only when it equals 1; any other number is off.
        boolean adas = result.getData().getAdas() == 1;
        boolean drgsensor = result.getData().getDrgsensor() == 1;
        boolean gsensor = result.getData().getGsensor() == 1;
        int drgsensorlevel = result.getData().getDrgsensorlevel();
        int gsensorlevel = result.getData().getGsensorlevel();
        // The set date becomes the cached time stamp, which the next start passes to querDevice as
        // its freshness threshold.
        long servTime = result.getData().getSetDate();
        updateView(adas, drgsensor, gsensor, drgsensorlevel, gsensorlevel);
        updateSp(adas, drgsensor, gsensor, drgsensorlevel, gsensorlevel, servTime);
    }


    /**
     * Reads settings from the device's settings URL. Called at start with the cached time stamp,
     * and 500 ms after a successful device post with that post's time stamp.
     */
    private void querDevice(final long timeStamp) {
        L.e("device---connected timeStamp =" + timeStamp);
        String url = NetUtils.getSettingsBaseUrl();
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new BaseCallBack<Result<SettingsBean>>() {

                    @Override
                    public Result<SettingsBean> parseNetworkResponse(Response response, int
                            id) throws Exception {
                        return JsonUtils.mGson.fromJson(response.body().string(), new
                                TypeToken<Result<SettingsBean>>() {
                                }.getType());

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(final Result<SettingsBean> response, int id) {
                        dismissLoadingDialog();
                        // 仅当设备数据比本地时间戳新时才更新
                        if (response != null && response.getData() != null && response.getData().getSetDate() != 0L) {
                            // Data is applied only with a non-zero set date later than the
                            // threshold: with threshold 1000, set date 1200 updates the screen and
                            // the cache, while 900 is ignored with no message. A missing or zero
                            // date shows a fixed toast instead.
                            if (response.getData().getSetDate() > timeStamp) {
                                updateSpAndView(response);
                            }
                        } else {
                            App.toast("未查到设备状态信息");
                        }

                    }
                });

    }

    /**
     * 更新本地数据
     */
    private void updateSp(boolean adas, boolean drgsensor, boolean gsensor, int drLevel, int
            pkLevel, long servTime) {
        // Written under the same keys that initViewWithSp reads, so the next start shows these
        // values before any query answers.
        SpUtils.saveDrivingValue(getBaseContext(), "adas_state", adas);
        SpUtils.saveDrivingValue(getBaseContext(), "drgsensor_state", drgsensor);
        SpUtils.saveDrivingValue(getBaseContext(), "gsensor_state", gsensor);
        SpUtils.saveDrivingValue(getBaseContext(), "drgsensor_level", drLevel);
        SpUtils.saveDrivingValue(getBaseContext(), "parkgsensor_level", pkLevel);
        SpUtils.saveDrivingValue(getBaseContext(), "time_stamp", servTime);
    }

    /**
     * 根据SP中保存的数据初始化View，返回保存的时间戳
     */
    private long initViewWithSp() {
        // Device identity is loaded here for querServer.
        mDeviceInfo = SpUtils.getInstance().getDeviceInfo(getApplicationContext());

        boolean adas = ((boolean) SpUtils.getDringValue(getApplicationContext(), "adas_state", SpUtils.DataType.BOOLEAN));
        boolean drState = ((boolean) SpUtils.getDringValue(getApplicationContext(), "drgsensor_state", SpUtils.DataType.BOOLEAN));
        boolean pkState = ((boolean) SpUtils.getDringValue(getApplicationContext(), "gsensor_state", SpUtils.DataType.BOOLEAN));
        int drLevel = ((int) SpUtils.getDringValue(getApplicationContext(), "drgsensor_level", SpUtils.DataType.INTEGER));
        int pkLevel = ((int) SpUtils.getDringValue(getApplicationContext(), "parkgsensor_level", SpUtils.DataType.INTEGER));
        // Returned to initData as the freshness threshold for a device query.
        long timeStamp = (long) SpUtils.getDringValue(getApplicationContext(), "time_stamp", SpUtils.DataType.LONG);
        L.e("adas = " + adas + "---drState = " + drState + "--pkState = " + pkState);
        // The setChecked and check calls in updateView fire the listeners, which send nothing
        // because no control is pressed.
        updateView(adas, drState, pkState, drLevel, pkLevel);

        return timeStamp;
    }

    /**
     * While the sensor is off, the overlay is shown and its taps go to onClick; once the sensor is
     * on, the overlay is hidden.
     */
    private void updateDrOverLay(boolean isChecked) {
        if (!isChecked) {
            mDrivingOverlay.setVisibility(View.VISIBLE);
            mDrivingOverlay.setOnClickListener(this);
        } else {
            mDrivingOverlay.setVisibility(View.GONE);
        }
    }

    private void updatePkOverLay(boolean isChecked) {
        if (!isChecked) {
            mParkingOverLay.setVisibility(View.VISIBLE);
            mParkingOverLay.setOnClickListener(this);
        } else {
            mParkingOverLay.setVisibility(View.GONE);
        }
    }

    private void updateView(boolean adasState, boolean drState, boolean pkState, int drLevel,
                            int pkLevel) {
        mAdaSwh.setChecked(adasState);
        mDrivingSwh.setChecked(drState);
        mParkingSwh.setChecked(pkState);

        // Same mapping as restoreLevel: above the normal code selects low, equal selects normal,
        // else high; for example drLevel 20001 selects high, and pkLevel 30002 selects normal
        // parking.
        if (drLevel > 20002) {
            mDrivingGoup.check(R.id.low_driving_gsensor);
        } else if (drLevel == 20002) {
            mDrivingGoup.check(R.id.normal_driving_gsensor);
        } else {
            mDrivingGoup.check(R.id.high_driving_gsensor);
        }
        if (pkLevel > 30002) {
            mParkingGroup.check(R.id.low_parking_gsensor);

        } else if (pkLevel == 30002) {
            mParkingGroup.check(R.id.normal_parking_gsensor);
        } else {
            mParkingGroup.check(R.id.high_parking_gsensor);
        }

        // Overlay visibility follows the switch state just set, and a shown overlay gets this
        // activity as its click listener.
        if (!drState) {
            mDrivingOverlay.setVisibility(View.VISIBLE);
            mDrivingOverlay.setOnClickListener(this);
        } else {
            mDrivingOverlay.setVisibility(View.GONE);

        }

        if (!pkState) {
            mParkingOverLay.setVisibility(View.VISIBLE);
            mParkingOverLay.setOnClickListener(this);
        } else {
            mParkingOverLay.setVisibility(View.GONE);

        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both overlays only answer with a toast asking the user to turn the sensor switch on.
        if (v.getId() == R.id.parking_overlay || v.getId() == R.id.driving_overlay) {
            ToastUtils.showToast(getString(R.string.open_sensor_switch));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFirstIn = false;
        // Removing every callback and message drops a pending 500 ms device re-query and any
        // queued restore, so none runs after the activity is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Bound to the main looper, so queued work such as restoreLevel, dialog dismissal and the
     * delayed querDevice starts on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERR_DEVICE:
                    querDevice(((long) msg.obj));
                    break;
                case QUERY_SERV:
                    querServer(((long) msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps each of the six level codes to its radio id; any other value gives 0.
     */
    private int getRadioId(int level) {
        switch (level) {
            case 20001:
                return R.id.high_driving_gsensor;
            case 20002:
                return R.id.normal_driving_gsensor;
            case 20003:
                return R.id.low_driving_gsensor;
            case 30001:
                return R.id.high_parking_gsensor;
            case 30002:
                return R.id.normal_parking_gsensor;
            case 30003:
                return R.id.low_parking_gsensor;
            default:
                break;
        }
        return 0;
    }

}
