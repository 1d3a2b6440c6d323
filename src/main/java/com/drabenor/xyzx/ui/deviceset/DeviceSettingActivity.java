/*
 * Shows the vehicle device's settings menu, opens a sub-screen for each tapped row, and lets the
 * user unbind the current device. At setup the rows are looked up and the activity itself is
 * registered as their click listener, and onClick dispatches on the view id. onResume refreshes
 * the product name and shows the link and driving rows only for two device main types read from
 * DeviceStore. Unbinding first asks for confirmation, then posts the device uuid as JSON. On a
 * "1000" result code it clears the stored device data, posts a MessageBindEvent and closes the
 * screen.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.UBindResult;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.ui.ecall.extension.SpExtensionKt;
import com.drabenor.xyzx.ui.ecall.model.Device;
import com.drabenor.xyzx.ui.ecall.model.MessageBindEvent;
import com.drabenor.xyzx.ui.ecall.store.DeviceStore;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DeviceSettingActivity extends BaseActivity {
    private static final String JSON_CONTENT_TYPE =
            "application/json; charset=utf-8";
    /**
     * Row containers that act as menu entries; all except mNoBindingLayout get this activity as
     * their click listener.
     */
    private LinearLayout mDisPalayout, mLindkeLayout, mDrivingLayout, mRecordLayout, mDeviceInfoLayout, mNoBindingLayout, SIM_info, mActionWlanSet;
    private Button mUnBind;
    private ScrollView mAllSettingsCotainer;
    private TextView mProduct;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.car_settings));
        initView();
    }

    private void initView() {
        mDisPalayout = findViewById(R.id.display_setting);
        mLindkeLayout = findViewById(R.id.linked_setting);
        mDrivingLayout = findViewById(R.id.driving_setting);
        mRecordLayout = findViewById(R.id.camera_record_setting);
        mDeviceInfoLayout = findViewById(R.id.device_info);
        mNoBindingLayout = findViewById(R.id.nobind_layout);
        mUnBind = findViewById(R.id.unbind_btn);
        mAllSettingsCotainer = findViewById(R.id.settings_scroll_container);
        mProduct = findViewById(R.id.device_product_name);
        SIM_info = findViewById(R.id.SIM_info);
        mActionWlanSet = findViewById(R.id.wlan_settings_action);
        mDisPalayout.setOnClickListener(this);
        mLindkeLayout.setOnClickListener(this);
        mDrivingLayout.setOnClickListener(this);
        mRecordLayout.setOnClickListener(this);
        mDeviceInfoLayout.setOnClickListener(this);
        SIM_info.setOnClickListener(this);
        mActionWlanSet.setOnClickListener(this);
        // The product name comes from the saved device info, and onResume reads it again so the
        // label stays current after returning from a sub-screen.
        mProduct.setText(SpUtils.getDeviceInfo(this, "product_name"));
        // The unbind button has its own listener rather than this activity, so its id never
        // reaches the switch in onClick.
        mUnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(DeviceSettingActivity.this)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.unbind_tishi))
                        .setNegativeButton(getResources().getString(R.string.cancledialog),
                                new DialogInterface.OnClickListener() {
                                    // Cancel needs no code, because the dialog closes by itself
                                    // when any of its buttons is pressed.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The dialog is dismissed before the request starts, so
                                        // only the loading dialog stays on screen while the
                                        // request runs.
                                        unBind();
                                    }
                                }).create();
                dialog.show();
            }
        });
    }

    /**
     * Sends the unbind request: the body is a one-entry JSON object with "uuid" set to the value
     * of the inherited getUuid. The loading dialog shown here is dismissed on both the error and
     * the response path.
     */
    private void unBind() {
        showLoadingDialog(getResources().getString(R.string.is_unbinding));
        HashMap<String, Object> map = new HashMap<>();
        map.put("uuid", getUuid());
        OkHttpUtils.postString()
                .url("https://api.vehicle-app.example/carwalk/device/unbind")
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse(JSON_CONTENT_TYPE))
                .build()
                .execute(new BaseCallBack<UBindResult>() {
                    @Override
                    public UBindResult parseNetworkResponse(Response response, int id) throws Exception {
                        Gson g = JsonUtils.mGson;
                        return g.fromJson(response.body().string(), UBindResult.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network or parse failure only shows the failure toast, and the screen
                        // and the stored device data stay as they were.
                        dismissLoadingDialog();
                        ToastUtils.showToast(getString(R.string.failed_to_unbind_device));
                    }

                    @Override
                    public void onResponse(UBindResult response, int id) {
                        dismissLoadingDialog();
                        // Only the exact code string "1000" counts as success. Any other code, for
                        // example "1001", shows the failure toast and leaves the device data
                        // untouched.
                        if (response.getCode().equals("1000")) {
                            ToastUtils.showToast(getString(R.string.success_to_unbind_device));
                            // Both the SpUtils device info and the global device record are
                            // cleared, so later screens find no bound device. The event lets
                            // subscribers react to the change before finish closes this screen.
                            SpUtils.saveDeviceInfo(DeviceSettingActivity.this, null, null);
                            SpExtensionKt.clearGlobalDevice(SpUtils.getInstance(), DeviceSettingActivity.this);
                            EventBus.getDefault().post(new MessageBindEvent("bind sucess"));
                            finish();
                        } else {
                            ToastUtils.showToast(getString(R.string.failed_to_unbind_device));
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        mProduct.setText(SpUtils.getDeviceInfo(this, "product_name"));
        // Runs on every resume, so the rows follow the current device. For example, a main type of
        // FOUR_G_DISPLAY or FOUR_G_DISPLAY_ECALL shows the link and driving rows. Any other type
        // sets them to GONE, which also frees their layout space.
        if (DeviceStore.INSTANCE.getDevice().getMainType() == Device.FOUR_G_DISPLAY ||
                DeviceStore.INSTANCE.getDevice().getMainType() == Device.FOUR_G_DISPLAY_ECALL) {
            mLindkeLayout.setVisibility(View.VISIBLE);
            mDrivingLayout.setVisibility(View.VISIBLE);
        } else {
            mLindkeLayout.setVisibility(View.GONE);
            mDrivingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first. Then each row id in the switch opens its own
        // settings activity, and any other id, such as the unbind button's, starts nothing here.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.display_setting:
                intent = new Intent(this, DisPlaySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.linked_setting:
                intent = new Intent(this, LinkSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.driving_setting:
                intent = new Intent(this, DrivingSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.camera_record_setting:
                intent = new Intent(this, RecordVideoActivity.class);
                startActivity(intent);
                break;
            case R.id.device_info:
                intent = new Intent(this, CurrentDeviceInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.SIM_info:
                startActivity(new Intent(this, SimInfoActivity.class));
                break;
            case R.id.wlan_settings_action:
                startActivity(new Intent(this, WlanSettingsActivity.class));
        }
    }
}
