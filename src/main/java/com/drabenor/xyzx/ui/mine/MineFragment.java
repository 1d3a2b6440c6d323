/*
 * Profile tab that shows the user's name, account and avatar, and opens the device, help, about,
 * album, profile, rescue and car-service screens. The fragment registers with EventBus in onCreate
 * and unregisters in onDestroy; in between, each MessageBindEvent reruns initData to refresh the
 * header and the rescue row. Binding a device works in this order: a tap opens the QR scanner for
 * a result, onActivityResult reads the scan, and bindDevice posts it to the server. A returned
 * device is saved through SpExtensionKt and announced with a MessageBindEvent, which this same
 * fragment also receives.
 */
package com.drabenor.xyzx.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.ui.ecall.base.WebViewActivity;
import com.drabenor.xyzx.ui.ecall.extension.SpExtensionKt;
import com.drabenor.xyzx.ui.ecall.model.Device;
import com.drabenor.xyzx.ui.ecall.model.MessageBindEvent;
import com.drabenor.xyzx.ui.ecall.module.device.DeviceActivity;
import com.drabenor.xyzx.ui.ecall.store.DeviceStore;
import com.drabenor.xyzx.ui.mine.localRes.ListofProductActivity;
import com.drabenor.xyzx.ui.recharge.WebActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mDeviceOfMine;
    private RelativeLayout mHelper;
    private RelativeLayout mAbout;
    private CircleImageView mAvater;
    private TextView mNickName;
    private RelativeLayout mAddDevice;//添加设备
    private RelativeLayout mCarMes;
    private RelativeLayout mLocalAlbum;//本地专辑
    private RelativeLayout mToolsSettings;//工具设置
    private TextView mAccount;
    private RelativeLayout mCarService;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        L.e("MineFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so each instance holds one registration for its
        // whole lifetime, including any time its view is torn down.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void bindViews(View contentView) {

        mDeviceOfMine = contentView.findViewById(R.id.mes_device_mine);
        mHelper = contentView.findViewById(R.id.helper_mine);
        mAbout = contentView.findViewById(R.id.about_mine);
        mAvater = contentView.findViewById(R.id.img_avater);
        mNickName = contentView.findViewById(R.id.txt_user_name);
        mAddDevice = contentView.findViewById(R.id.add_device);
        mCarMes = contentView.findViewById(R.id.about_rescue_service);
        mLocalAlbum = contentView.findViewById(R.id.devices_local_album);
        mToolsSettings = contentView.findViewById(R.id.device_set_mine);
        mAccount = contentView.findViewById(R.id.account);
        mCarService = contentView.findViewById(R.id.car_service);

        mDeviceOfMine.setOnClickListener(this);
        mHelper.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mAddDevice.setOnClickListener(this);
        mAvater.setOnClickListener(this);
        mCarMes.setOnClickListener(this);
        mLocalAlbum.setOnClickListener(this);
        mToolsSettings.setOnClickListener(this);
        mCarService.setOnClickListener(this);


        // Hidden when the views are bound; initData shows it only if the stored device has the
        // ecall flag set.
        mCarMes.setVisibility(View.GONE);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mes_device_mine://我的设备控制界面
                // device is inherited from the base fragment. An empty device id means none is
                // bound yet, so the QR scanner opens instead of the device control screen.
                if (TextUtils.isEmpty(device.getDeviceId())) {
                    createDevice();
                } else {
                    //进入设备控制界面
                    Intent intent = new Intent(getContext(), DeviceActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.helper_mine://用户指导界面
                Intent intent1 = new Intent(getActivity(), UserGudieActivity.class);//用户指引与帮助界面
                startActivity(intent1);
                break;
            case R.id.about_mine://关于
                Intent intent2 = new Intent(getActivity(), AboutDocActivity.class);
                startActivity(intent2);
                break;
            case R.id.add_device://添加设备
                //此处切换到车机
               if(activity instanceof MainActivity){
                   ((MainActivity)activity).getFragmentTabHost().setCurrentTab(1);
               }
                break;
            case R.id.img_avater:
                // The avatar and the device_set_mine row both open UserInfoActivity.
                Intent intent3 = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent3);
                break;
            case R.id.about_rescue_service:
                WebViewActivity.Companion.startRescueService(requireContext());
                break;
            case R.id.devices_local_album:
                startActivity(new Intent(getActivity(), ListofProductActivity.class));
                break;
            case R.id.device_set_mine:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.car_service:
                Intent intentCarService = new Intent(getActivity(), WebActivity.class);
                intentCarService.putExtra("url", "http://app.vendor.example/vdsw_inside/aiincar/#/carservice");
                intentCarService.putExtra("title", getString(R.string.car_service));
                startActivity(intentCarService);
                break;
        }
    }

    private void createDevice() {
        // Uses request code 101. onActivityResult does not check the code, so any OK result whose
        // result_type is 1 is handled as a scan.
        startActivityForResult(new Intent(requireContext(), CaptureActivity.class), 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 扫码结果: 1 表示成功, 默认 2 表示失败
                int resultType = data.getIntExtra("result_type", 2);
                if (resultType == 1) {
                    // getStringExtra returns null when the extra is absent, and that value goes on
                    // to bindDevice unchanged.
                    String result = data.getStringExtra("result_string");
                    bindDevice(result);
                }
            }
        }
    }

    private void bindDevice(final String scanData) {
        // The context is taken now, while the fragment is attached, and the callbacks use this
        // reference to build strings.
        final Context context = requireContext();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uuid", getUuid());
        map.put("scanData", scanData);
        // The body is the uuid and the raw scan text as JSON, written with JsonUtils.mGson, the
        // same Gson instance that parses the reply below.
        OkHttpUtils
                .postString()
                .url("http://app.vendor.example/carwalk/device/v1/scan")
                .content(JsonUtils.mGson.toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new BaseCallBack<Result<Device>>() {

                    @Override
                    public Result<Device> parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string();
                        // The TypeToken keeps the generic Device type, so Gson fills getData with
                        // a Device object rather than a generic map.
                        Result<Device> result = JsonUtils.mGson.fromJson(string, new TypeToken<Result<Device>>() {
                        }.getType());
                        return result;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast(R.string.bind_fail);
                    }

                    @Override
                    public void onResponse(Result<Device> result, int id) {
                        L.e("bindDevice", "result{}=" + result);
                        // Error code 1603 shows the unknown-QR message. Any other code goes on to
                        // the data check, so a reply with a non-null data object is saved as the
                        // bound device.
                        if (result.getErrorCode() == 1603) {
                            App.toast(context.getString(R.string.devices_qrcode_unknown));
                        } else {
                            if (result.getData() != null) {
                                SpExtensionKt.saveGlobalDevice(
                                        SpUtils.getInstance(),
                                        context,
                                        result.getData()
                                );
                                // This event comes back to bindEvent in this fragment and to any
                                // other registered subscriber.
                                EventBus.getDefault().post(new MessageBindEvent("bind sucess"));
                            }
                        }
                    }
                });
    }

    @Override
    public void initData() {
        super.initData();
        // The rescue row follows the stored device's ecall flag every time initData runs.
        if (DeviceStore.INSTANCE.getDevice().getEcall()) {
            mCarMes.setVisibility(View.VISIBLE);
        } else {
            mCarMes.setVisibility(View.GONE);
        }
        if (getCurrentUser() != null) {
            // username and picture are decoded from Base64 before use. The phone number takes
            // precedence over the email for the account label, and if both are empty the label
            // keeps its previous text.
            if (!TextUtils.isEmpty(getCurrentUser().username)) {

                mNickName.setText(EncodeUtils.decodeBase64(getCurrentUser().username));
            }
            if (!TextUtils.isEmpty(getCurrentUser().phone)) {
                mAccount.setText(getCurrentUser().phone);
            } else if (!TextUtils.isEmpty(getCurrentUser().email)) {
                mAccount.setText(getCurrentUser().email);
            }
            if (getCurrentUser().picture != null) {
                // The Glide load is skipped when ActivityUtils reports the activity unfit for
                // Glide.
                if (ActivityUtils.isValidContextForGlide(getActivity())) {
                    Glide.with(getActivity()).load(EncodeUtils.decodeBase64(getCurrentUser().picture)).into(mAvater);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        L.e("TAG", "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, which initData needs for its view updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindEvent(MessageBindEvent messageBindEvent) {
        L.e("mine", messageBindEvent.getMsg());
        initData();
    }

}
