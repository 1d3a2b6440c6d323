/*
 * Screen that shows device details. It first fills the text views from values cached in SpUtils.
 * If the network is up, it then fetches fresh details on a background thread, either from the
 * device itself or from a server, depending on DisPlaySettingActivity.isDrDeviceWifi(). Both
 * responses update the same views and write the values back under the keys initView reads, so the
 * next opening shows the latest data even offline. A loading dialog covers the request and is
 * dismissed on every success, error or early-exit path.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.DeviceInfo;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

/**
 * des:当前设备信息
 */
public class CurrentDeviceInfoActivity extends BaseActivity {

    private static final String TAG = "CurrentDeviceInfoActivity";
    /**
     * Single-thread executor created in initView only when the network is connected. It runs one
     * query off the main thread.
     */
    private ExecutorService newCachedThreadPool;
    /**
     * Filled from the cache first and then overwritten by a successful response. mProductType is
     * looked up but never given text here.
     */
    private TextView mProductName, mProductType, mProductVersionCode, mSerzalNember, mICCIdNumber, mMermorySize, mDiskSize,
            mDiskUsed, mImeNumber;
    /**
     * Read from SpUtils before the query runs. It supplies the identifiers for querServer, and
     * null cancels that query.
     */
    private Device mDeviceInfo;
    @Override
    protected int getLayoutId() {
        return R.layout.current_deviceinfo_layout;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.current_device_name));
        mProductName = findViewById(R.id.product_name);
        mProductType = findViewById(R.id.product_type);
        mProductVersionCode = findViewById(R.id.product_version_code);
        mSerzalNember = findViewById(R.id.serial_number);
        mImeNumber = findViewById(R.id.imei_number);
        mICCIdNumber = findViewById(R.id.iccid_number);
        mMermorySize = findViewById(R.id.memory_size);
        mDiskSize = findViewById(R.id.device_disk_size);
        mDiskUsed = findViewById(R.id.disk_used);
        // Must run after every findViewById above, because it writes into these views.
        initView();

    }

    private void initView() {
        // These keys match the ones the response handlers save, which keeps cache reads and writes
        // in step.
        mProductName.setText(SpUtils.getDeviceInfo(getBaseContext(), "product_name"));
        mProductVersionCode.setText(SpUtils.getDeviceInfo(getBaseContext(), "version_code"));
        mSerzalNember.setText(SpUtils.getDeviceInfo(getBaseContext(), "serial_number"));
        mICCIdNumber.setText(SpUtils.getDeviceInfo(getBaseContext(), "icc_id"));
        mMermorySize.setText(SpUtils.getDeviceInfo(getBaseContext(), "memory_size"));
        mDiskSize.setText(SpUtils.getDeviceInfo(getBaseContext(), "disk_size"));
        mDiskUsed.setText(SpUtils.getDeviceInfo(getBaseContext(), "disk_use"));
        mImeNumber.setText(SpUtils.getDeviceInfo(getBaseContext(), "imei_number"));
        // When offline, only cached values are shown with a toast, and no loading dialog or
        // executor is created.
        if (!NetUtils.isNetWorkConnected()) {
            ToastUtils.showToast(getString(R.string.net_connected_failed));
        } else {
            newCachedThreadPool = Executors.newSingleThreadExecutor();
            mDeviceInfo = SpUtils.getInstance().getDeviceInfo(getApplicationContext());
            // Shown before the task is submitted, so each branch of querServer and querDevice must
            // dismiss it.
            showLoadingDialog(getString(R.string.loading));
            newCachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // 连接设备wifi时直接查询设备，否则查询服务器
                    if (DisPlaySettingActivity.isDrDeviceWifi()) {
                        querDevice();
                    } else {
                        querServer();
                    }
                }
            });
        }
    }

    private void querServer() {

        Map<String, String> params = new HashMap<>();
        // Without the cached device there is nothing to identify it by, so the dialog is closed
        // here instead of being left open.
        if (mDeviceInfo == null) {
            dismissLoadingDialog();
            return;
        }

        // Serial number, CPU id and IMEI from the cached Device are sent as query parameters.
        params.put("serialnumber", mDeviceInfo.deviceSn);
        params.put("cpuid", mDeviceInfo.deviceId);
        params.put("imei", mDeviceInfo.imei);

        OkHttpUtils.get().params(params).url("http://app.service.example/api/property/devinfo")
                .tag(this).build().execute(new BaseCallBack<Result<DeviceInfo>>() {
            @Override
            public Result<DeviceInfo> parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read as a string and parsed with Gson. The TypeToken keeps the
                // generic Result<DeviceInfo> type for parsing.
                return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<DeviceInfo>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors here are only logged, unlike querDevice, which also shows a toast.
                L.e("onError----");
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Result<DeviceInfo> infoObject, int id) {
                dismissLoadingDialog();
                // A null result or data leaves the cached values on screen.
                if (infoObject == null || infoObject.getData() == null) {
                    return;
                }
                L.e("infoObject =" + infoObject);
                mProductName.setText(infoObject.getData().getProductinfo());
                mProductVersionCode.setText(infoObject.getData().getVersionname());
                mSerzalNember.setText(infoObject.getData().getSerialnumber());
                // The ICCID is displayed only if it passes checkIccIdWithPattern, otherwise a
                // placeholder is shown. The raw value is still cached, and initView later shows it
                // unchecked.
                if (checkIccIdWithPattern(infoObject.getData().getIccid())) {
                    mICCIdNumber.setText(infoObject.getData().getIccid());
                } else {
                    mICCIdNumber.setText(getString(R.string.no_iccid));
                }
                SpUtils.saveDeviceInfo(getBaseContext(), "icc_id", infoObject.getData().getIccid());
                mDiskUsed.setText(infoObject.getData().getDiskuse());
                mMermorySize.setText(infoObject.getData().getMemeroysize());
                mDiskSize.setText(infoObject.getData().getDisksize());
                mDiskUsed.setText(infoObject.getData().getDiskuse());
                mImeNumber.setText(infoObject.getData().getImei());
                // Each value is saved under the key initView reads for it, so a later opening
                // shows this response.
                SpUtils.saveDeviceInfo(getBaseContext(), "product_name", infoObject.getData().getProductinfo());
                SpUtils.saveDeviceInfo(getBaseContext(), "version_code", infoObject.getData().getVersionname());
                SpUtils.saveDeviceInfo(getBaseContext(), "serial_number", infoObject.getData().getSerialnumber());
                SpUtils.saveDeviceInfo(getBaseContext(), "icc_id", infoObject.getData().getIccid());
                SpUtils.saveDeviceInfo(getBaseContext(), "memory_size", infoObject.getData().getMemeroysize());
                SpUtils.saveDeviceInfo(getBaseContext(), "disk_size", infoObject.getData().getDisksize());
                SpUtils.saveDeviceInfo(getBaseContext(), "imei_number", infoObject.getData().getImei());
            }
        });
    }

    private void querDevice() {
        // The URL comes from NetUtils.getDeviceInfo() and no parameters or tag are added, unlike
        // the server query.
        OkHttpUtils.get().url(NetUtils.getDeviceInfo())
                .build().execute(new BaseCallBack<Result<DeviceInfo>>() {

            @Override
            public Result<DeviceInfo> parseNetworkResponse(Response response, int id) throws Exception {
                return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<DeviceInfo>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                // On failure the dialog is closed and a toast is shown, and the cached values stay
                // in place.
                Toast.makeText(CurrentDeviceInfoActivity.this, getString(R.string.net_failed_result), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Result<DeviceInfo> infoObject, int id) {
                // Logged before the null check, so a null result is logged too.
                L.e("infoObject =" + infoObject);
                dismissLoadingDialog();
                if (infoObject == null || infoObject.getData() == null) {
                    return;
                }
                mProductName.setText(infoObject.getData().getProductinfo());
                mProductVersionCode.setText(infoObject.getData().getVersionname());
                mSerzalNember.setText(infoObject.getData().getSerialnumber());
                // The same ICCID check and cache writes as the server path, so either source
                // leaves the cache in the same shape.
                if (checkIccIdWithPattern(infoObject.getData().getIccid())) {
                    mICCIdNumber.setText(infoObject.getData().getIccid());
                } else {
                    mICCIdNumber.setText(getString(R.string.no_iccid));
                }
                SpUtils.saveDeviceInfo(getBaseContext(), "icc_id", infoObject.getData().getIccid());
                mMermorySize.setText(infoObject.getData().getMemeroysize());
                mDiskSize.setText(infoObject.getData().getDisksize());
                mDiskUsed.setText(infoObject.getData().getDiskuse());
                mImeNumber.setText(infoObject.getData().getImei());
                SpUtils.saveDeviceInfo(getBaseContext(), "product_name", infoObject.getData().getProductinfo());
                SpUtils.saveDeviceInfo(getBaseContext(), "version_code", infoObject.getData().getVersionname());
                SpUtils.saveDeviceInfo(getBaseContext(), "serial_number", infoObject.getData().getSerialnumber());
                SpUtils.saveDeviceInfo(getBaseContext(), "icc_id", infoObject.getData().getIccid());
                SpUtils.saveDeviceInfo(getBaseContext(), "memory_size", infoObject.getData().getMemeroysize());
                SpUtils.saveDeviceInfo(getBaseContext(), "disk_size", infoObject.getData().getDisksize());
                SpUtils.saveDeviceInfo(getBaseContext(), "imei_number", infoObject.getData().getImei());
            }
        });
    }

    /**
     * 正则表达式判断是否iccID号码合法
     *
     * @param number 需要检测的内容
     * @return iccID合法返回true，否则返回false
     */
    public boolean checkIccIdWithPattern(String number) {

        // Null or empty input counts as invalid without running the regex.
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            // Requires one or more ASCII letters or digits and nothing else. For example,
            // "8986ABC123" matches, while "8986-01" fails on the hyphen and a space-padded value
            // fails too.
            String REGEX_ICCID = "^[0-9A-Za-z]+$";

            Pattern pattern = Pattern.compile(REGEX_ICCID);   // 正则表达式模式
            Matcher matcher = pattern.matcher(number);    // iccId

            return matcher.matches();    // 开始匹配
        }
    }
}
