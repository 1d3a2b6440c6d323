/*
 * Shows and changes two recording settings of a device: loop length in minutes (2, 3 or 5) and
 * video quality (720 or 1080). On start it fills the radio groups from values saved through
 * SpUtils. It then refreshes them on a worker thread, either straight from the device when
 * DisPlaySettingActivity.isDrDeviceWifi() is true, or from the web service using the saved device
 * identifiers. A user tap on either group sends the new value down the same two routes. Once the
 * target confirms, the value is saved under the same keys that startup reads, so the screen
 * reopens on the last confirmed state.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class RecordVideoActivity extends BaseActivity{

    private static final String TAG = "RecordVideoActivity";
    private RadioGroup mTimeGroup;
    private RadioGroup mQuiltyGroup;
    private RadioButton mTwoMinute;
    private RadioButton mThreeMinute;
    private RadioButton mFiveMinute;
    private RadioButton m720Radio;
    private RadioButton m1080Radio;
    private static final int QUERR_DEVICE = 0x100;
    private static final int QUERY_SERV =  0x200;
    /**
     * Worker pool on which postTo and loadNewData choose a route and start their request; it is
     * created in initViews before initData so the first load can use it.
     */
    private ExecutorService newCachedThreadPool;
    /**
     * Saved device identifiers, read once in initViews and sent by querServer as query parameters;
     * while null, server queries are skipped.
     */
    private Device mDeviceInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.record_video_layout;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.record_title));

        mTwoMinute = findViewById(R.id.two_radio);
        mThreeMinute = findViewById(R.id.three_radio);
        mFiveMinute = findViewById(R.id.five_radio);

        m720Radio = findViewById(R.id.lower_qulity);
        m1080Radio = findViewById(R.id.high_qulity);

        mTimeGroup = findViewById(R.id.time_group);
        mQuiltyGroup = findViewById(R.id.quilty_group);

        // Reused across taps of the time group: each tap overwrites the same two entries, so the
        // map only ever holds the latest choice.
        final HashMap<String, String> paramsMap = new HashMap<>();
        // Plays the same role as paramsMap for the quality group.
        final HashMap<String, String> map1 = new HashMap<String, String>();

        newCachedThreadPool = Executors.newCachedThreadPool();

        mDeviceInfo = SpUtils.getInstance().getDeviceInfo(getApplicationContext());

        // Must run after the pool and mDeviceInfo are set, because loadNewData submits to the pool
        // and querServer reads mDeviceInfo.
        initData();

        // Listeners are attached after initData's first updateView, so showing the saved values
        // does not trigger them.
        mTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // RadioGroup.check() in updateView also fires this listener, so a refresh from the
                // network would otherwise post the same value back; requiring a pressed button
                // limits sending to real taps.
                if(radioGroup.getChildAt(0).isPressed() || radioGroup.getChildAt(1).isPressed() || radioGroup.getChildAt(2).isPressed()){
                    // three_radio has no case below and keeps this value.
                    int value = 3;//默认为3
                    switch (i) {
                        case R.id.two_radio:
                            value = 2;
                            break;
                        case R.id.five_radio:
                            value = 5;
                            break;
                    }
                    paramsMap.put("key","record");
                    paramsMap.put("value","" + value);
                    // Example: tapping five_radio puts key record and value "5" into the map and
                    // passes 5 on for saving.
                    postTo(paramsMap,"record",value);
                }
            }
        });

        mQuiltyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Uses the same pressed check as the time group, over its two buttons.
                if(radioGroup.getChildAt(0).isPressed() || radioGroup.getChildAt(1).isPressed()){
                    // Any id but high_qulity, which means lower_qulity, yields 720.
                    int value = 720;
                    if(i == R.id.high_qulity){
                        value = 1080;
                    }
                    map1.put("key","quality");
                    map1.put("value","" + value);
                    postTo(map1,"quality",value);
                }
            }
        });
    }

    /**
     * Checks connectivity on the caller's thread, opens the setting dialog, then picks the route
     * on a pool thread. Each route closes the dialog in its callbacks; the early return for no
     * network never opens it.
     */
    private void postTo(final HashMap<String, String> params, final String type, final int value) {
        if(!NetUtils.isNetWorkConnected()){
            ToastUtils.showToast(getString(R.string.net_connected_failed));
            return;
        }
        showSettingDialog();
        newCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                if(DisPlaySettingActivity.isDrDeviceWifi()){
                    postToDevice(params,value);
                }else {
                    // The server route gets the key uppercased, so a record tap becomes "RECORD";
                    // saveToOne lowercases it again before matching.
                    postToServer(type.toUpperCase(),value);
                }
            }
        });
    }

    /**
     * Posts the map as JSON to the device's base URL and judges the reply by substring only. Text
     * containing "200" counts as success and saves the value; otherwise text containing "500"
     * shows a failure toast; any other reply just closes the dialog.
     */
    private void postToDevice(final HashMap<String, String> params, final int value) {
        OkHttpUtils.postString().url(NetUtils.getPostBaseUrl())
                .content(JsonUtils.mapToJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                         L.d(TAG,"e=" + e.toString());
                         dismissLoadingDialog();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDialog();
                        if(response.contains("200")){
                            ToastUtils.showToast(getString(R.string.send_ord_success));
                            // params.get("key") is the "record" or "quality" that the listener put
                            // in.
                            saveToOne(params.get("key"),value);
                        }else if(response.contains("500")){
                            ToastUtils.showToast(getString(R.string.settings_change_failed));
                        }
                    }
                });
    }

    /**
     * Without a uuid nothing is sent, and the setting dialog closes.
     */
    private void postToServer(final String key, final int value) {
        if(getUuid() !=null){
            long currentTimeMillis = System.currentTimeMillis();
            // The command is a single "KEY:value" string, for example "QUALITY:1080", sent
            // together with the current time in milliseconds.
            SettParamsBean bean = new SettParamsBean(getUuid(),key + ":" + value,currentTimeMillis);
            L.e(TAG + ":" + currentTimeMillis);

            OkHttpUtils.postString().url("http://app.service.example/carwalk/cmd/setting").tag(this)
                    .content(JsonUtils.mGson.toJson(bean))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new BaseCallBack<Result<String>>() {
                        @Override
                        public Result<String> parseNetworkResponse(Response response, int id) throws Exception {
                            // A missing response or body yields null, and onResponse then does
                            // nothing beyond closing the dialog.
                            if(response != null){
                                if(response.body() != null){
                                    Result<String> result = JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<String>>(){}.getType());
                                    return result;
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(Result<String> result, int id) {
                            dismissLoadingDialog();
                            if(result != null){
                                L.e(TAG + result);
                                // 1000 means accepted and is the only code that saves the value;
                                // 1607 and 1301 get their own messages, and every other code gets
                                // a generic failure toast.
                                if(result.getErrorCode() ==1000){
                                    ToastUtils.showToast(getString(R.string.send_ord_success));
                                    L.e("value =" + value);
                                    saveToOne(key,value);
                                }else if(result.getErrorCode() ==1607){
                                    ToastUtils.showToast(getString(R.string.device_offline));
                                }else if(result.getErrorCode() ==1301){
                                    ToastUtils.showToast(getString(R.string.device_isbusy));
                                }else {
                                    ToastUtils.showToast(getString(R.string.settings_change_failed));
                                }
                            }
                        }
                    });
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Maps a key in either case to its storage slot: record goes to recoder_cycle and quality to
     * recoder_quality, while any other key is ignored. It is called only after a confirmed send,
     * so storage tracks what the target accepted.
     */
    private void saveToOne(String key, int valeue) {
        L.e("saveToOne --key = " + key + " valeue =" + valeue);
        switch (key.toLowerCase()){
            case "record":
                saveRecordCycle(valeue);
                break;
            case "quality":
                saveRecordQuality(valeue);
                break;
        }
    }

    private void saveRecordQuality(int valeue) {
        SpUtils.saveRecorderValue(getBaseContext(),"recoder_quality", valeue);
    }

    private void saveRecordCycle(int valeue) {
        SpUtils.saveRecorderValue(getBaseContext(),"recoder_cycle", valeue);
    }

    /**
     * Shows the saved values at once, then passes their saved timestamp to the network refresh so
     * the device route can tell whether its copy is newer.
     */
    private void initData() {
        long timeStamp =initWithSp();
        loadNewData(timeStamp);
    }

    /**
     * Without a connection only a toast appears and the screen keeps the saved values; otherwise
     * the loading dialog opens and each query route closes it.
     */
    private void loadNewData(final long timeStamp) {
        if(!NetUtils.isNetWorkConnected()){
            ToastUtils.showToast(getString(R.string.net_connected_failed));
        }else {
            showLoadingDialog(getString(R.string.updating));
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if(DisPlaySettingActivity.isDrDeviceWifi()){
                        querDevice(timeStamp);
                    }else {
                        querServer(timeStamp);
                    }
                }
            });
        }
    }

    /**
     * Runs querServer on the main thread for a QUERY_SERV message whose obj is the timestamp as a
     * Long; other message codes are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case QUERY_SERV:
                    querServer((Long)msg.obj);
                    break;
            }
        }
    };

    /**
     * 从设备处查询录制视频设置
     * @param timeStamp
     */
    private void querDevice(final long timeStamp) {
        L.e("device_Wifi, timeStamp =" + timeStamp);
        // Reads the settings from the device's own settings URL, with no parameters.
        OkHttpUtils.get().url(NetUtils.getSettingsBaseUrl()).build().execute(new BaseCallBack<Result<SettingsBean>>() {
            @Override
            public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
                return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<SettingsBean>>(){}.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.e(" e = " + e.toString());
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Result<SettingsBean> resultSetts, int id) {
                dismissLoadingDialog();
                L.e("onResponse----resultSetts = " + resultSetts);
                // A setDate of 0 is treated as no setting record. Example: with stored timestamp
                // 1000, a device setDate of 1500 updates the screen and storage, while 900 leaves
                // both unchanged.
                if(resultSetts.getData()!=null && resultSetts.getData().getSetDate() !=0){
                    if(resultSetts.getData().getSetDate() > timeStamp){
                        L.e("update---");
                        //获取设备时间大于本地时间才更新
                        SettingsBean data = resultSetts.getData();
                        int record = data.getRecord();
                        int quality = data.getQuality();
                        long setTime = resultSetts.getData().getSetDate();
                        //更新界面
                        updateView(record, quality);
                        L.e("record = " + record);
                        //循环时间：record   视频质量：quality
                        saveToSp(record,quality,setTime);
                    }
                }
            }
        });
    }

    /**
     * 从后台查询录制视频设置
     * @param timeStamp
     */
    private void querServer(final long timeStamp){
        // Without saved device info no server query is made, and the loading dialog closes.
        if(mDeviceInfo == null){
            dismissLoadingDialog();
            return;
        }

        // Identifiers from the saved device info become the query parameters serialnumber, cpuid
        // and imei.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("serialnumber", mDeviceInfo.deviceSn);
        paramsMap.put("cpuid", mDeviceInfo.deviceId);
        paramsMap.put("imei", mDeviceInfo.imei);

        OkHttpUtils.get().params(paramsMap).url("http://app.service.example/carwalk/property/setting").tag(this)
                .build().execute(new BaseCallBack<Result<SettingsBean>>() {
            @Override
            public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
                        return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<SettingsBean>>(){}.getType());
             }
            @Override
            public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        L.e("onError----");
                    }
            @Override
            public void onResponse(Result<SettingsBean> result, int id) {
                        dismissLoadingDialog();
                        // Unlike querDevice, this applies whatever data comes back without
                        // comparing setDate to the stored timestamp, and stores that setDate as
                        // the new baseline.
                        if(result.getData()!=null){
                            long setDate = result.getData().getSetDate();
                            int record = result.getData().getRecord();
                            int quality = result.getData().getQuality();
                            //更新界面
                            updateView(record, quality);
                            //循环时间：record   视频质量：quality
                            saveToSp(record,quality,setDate);
                        }else {
                            App.toast("未查到设备状态信息");
                        }
                     }
                });
    }

    /**
     * Writes the three keys that initWithSp reads; time_stamp is the value querDevice compares
     * against.
     */
    private void saveToSp(int record, int quality,long setTime) {
        SpUtils.saveRecorderValue(getBaseContext(),"recoder_cycle", record);
        SpUtils.saveRecorderValue(getBaseContext(),"recoder_quality", quality);
        SpUtils.saveRecorderValue(getBaseContext(), "time_stamp", setTime);
    }

    /**
     * Reads cycle and quality as INTEGER and the timestamp as LONG, shows the first two and
     * returns the timestamp for loadNewData.
     */
    private long initWithSp() {
        int cycle = (int) SpUtils.getRecordValue(getBaseContext(),"recoder_cycle", SpUtils.DataType.INTEGER);
        int quality = (int) SpUtils.getRecordValue(getBaseContext(),"recoder_quality", SpUtils.DataType.INTEGER);
        long timeStamp = (long) SpUtils.getRecordValue(getBaseContext(), "time_stamp",SpUtils.DataType.LONG);
        L.e("cycle = " + cycle + " quality =" + quality);
        //更新界面
        updateView(cycle, quality);
        return timeStamp;
    }

    /**
     * Only 2, 3, 5 and 720, 1080 have buttons; any other value leaves that group's current check
     * as it is. Once listeners are attached, each check() call reaches them, and the pressed test
     * there filters it out.
     */
    private void updateView(int cycle, int quality) {
        switch (cycle){
            case 2:
                mTimeGroup.check(R.id.two_radio);
                break;
            case 3:
                mTimeGroup.check(R.id.three_radio);
                break;
            case 5:
                mTimeGroup.check(R.id.five_radio);
                break;
        }
        switch (quality){
            case 720:
                mQuiltyGroup.check(R.id.lower_qulity);
                break;
            case 1080:
                mQuiltyGroup.check(R.id.high_qulity);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
