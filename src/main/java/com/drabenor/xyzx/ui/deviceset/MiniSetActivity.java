/*
 * Settings hub for a mini device: two rows open the video and system settings screens, and a
 * button unbinds the device after the user confirms. The rows open only while isconnectMini is
 * true, which onResume recomputes by comparing the phone's formatted Wi-Fi address with
 * MiniAPi.IP. Unbinding calls WXApi.UnBindDevice with getUuid(). On errorCode 1000 it clears the
 * stored Constant.SYSTEMTYPE value and closes the screen; otherwise it shows a failure toast.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniSetActivity extends BaseActivity {
    private LinearLayout systemset_go, videoset_go;
    private TextView unbind_btn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mini_set2;
    }


    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.activity_settings));
        systemset_go = findViewById(R.id.systemset_go);
        videoset_go = findViewById(R.id.videoset_go);
        unbind_btn = findViewById(R.id.unbind_btn);
        // All three views use this activity as their listener, so onClick tells them apart by id.
        unbind_btn.setOnClickListener(this);
        videoset_go.setOnClickListener(this);
        systemset_go.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.videoset_go:
                // isconnectMini reflects the Wi-Fi state at the last onResume, not the state at
                // click time.
                if (isconnectMini)
                    startActivity(new Intent(MiniSetActivity.this, VideoSetActivity.class));
                else
                    ToastUtils.showToast(getResources().getString(R.string.connectdevice));
                break;
            case R.id.systemset_go:
                if (isconnectMini)
                    startActivity(new Intent(MiniSetActivity.this, MiniSystemSetActivity.class));
                else
                    ToastUtils.showToast(getResources().getString(R.string.connectdevice));
                break;
            case R.id.unbind_btn:
                // Unbinding runs only from the positive button; the negative button's handler is
                // empty, and the dialog still closes.
                new AlertDialog.Builder(MiniSetActivity.this)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.unbind_tishi))
                        .setNegativeButton(getResources().getString(R.string.cancledialog), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton (getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                unBind();

                            }
                        })
                        .create().show();
                break;
        }

    }

    private void unBind() {
        showLoadingDialog(getResources().getString(R.string.is_unbinding));
        // The loading dialog is closed first in both callbacks.
        WXApi.getInstance().UnBindDevice(getUuid(), new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                ToastUtils.showToast(getResources().getString(R.string.failed_to_unbind_device));
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                // A reply that is not JSON, or lacks errorCode, prints a stack trace and
                // shows the unbind failure message.
                try {
                    JSONObject object = new JSONObject(response);
                    int errorcode = object.getInt("errorCode");
                    if (errorcode == 1000) {
                        // Stores an empty value for the system type, then closes this screen.
                        SpUtils.getInstance().saveValue(MiniSetActivity.this, Constant.SYSTEMTYPE, "");
                        finish();
                    } else {
                        // The toast adds the server's errorMsg; a reply without errorMsg throws
                        // and ends in the catch below.
                        ToastUtils.showToast(getResources().getString(R.string.failed_to_unbind_device) + "," + object.getString("errorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getResources().getString(R.string.failed_to_unbind_device));
                }
            }
        });
    }

    /**
     * false until the first onResume; it is refreshed on every resume, so returning from another
     * screen re-checks the Wi-Fi state.
     */
    private boolean isconnectMini = false;

    @Override
    public void onResume() {
        super.onResume();
        isconnectMini = isconlectDevice();
    }

    private boolean isconlectDevice() {
        // WifiInfo gives the IPv4 address as an int with the first octet in the lowest byte; 0
        // means there is no address and counts as not connected.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) return false;
        // Parts are taken from the low byte upward, so the lowest byte becomes the first dotted
        // number.
        String ip = (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF) / 100;
        // Compares the whole text against MiniAPi.IP; any other text returns false.
        if (ip.equals(MiniAPi.IP)) {
            return true;
        } else
            return false;
    }
}
