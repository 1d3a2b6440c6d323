/*
 * Shows and toggles a device's access-point state together with its SSID and key. Cached values
 * from SpUtils appear first, then a background refresh runs. When
 * DisPlaySettingActivity.isDrDeviceWifi() is true, the refresh reads the device directly;
 * otherwise it reads the backend server. A toggle is posted the same way, to the device or to the
 * server. Any failure flips the switch back, and only success paths store new values and an
 * "aptime" timestamp in preferences. When reading from the device, that timestamp decides whether
 * the device's data is new enough to apply.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Switch;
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

public class WlanSettingsActivity extends BaseActivity {

    private static final String TAG = WlanSettingsActivity.class.getSimpleName();
	private Switch mButtonSwitch;
    private TextView mSSId, mPassWord;
	private Device mDeviceInfo;
	private static final int QUERR_DEVICE = 0x100;
	private static final int QUERY_SERV = 0x200;
	private static final int WAIT_DEVICE_SET = 0x300;
	private ExecutorService newCachedThreadPool;

    /**
     * Runs on the main looper. QUERR_DEVICE and QUERY_SERV expect a Long timestamp in obj, which
     * the cast unboxes. WAIT_DEVICE_SET only closes the loading dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case QUERR_DEVICE:
					querDevice((long)msg.obj);
					break;
				case QUERY_SERV:
					queryServ((long)msg.obj, false);
					break;
				case WAIT_DEVICE_SET:
					dismissLoadingDialog();
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wlan_settings_layout;
	}

	@Override
	protected void initViews() {
		if (null != titleView){
			titleView.setText(getString(R.string.wlan_settings));
		}
        mButtonSwitch = findViewById(R.id.switch_wlan);
		mSSId = findViewById(R.id.wlan_ssid);
		mPassWord = findViewById(R.id.wlan_password);
		// Network work is started on this pool rather than on the main thread.
		newCachedThreadPool = Executors.newCachedThreadPool();
		onButtonCheckedListener();
		initData();
	}

	private void onButtonCheckedListener() {
		// One map is shared by every toggle, and each tap overwrites key and value before posting,
		// e.g. {key=apstate, value=1} when switching on.
		final HashMap<String, String> params = new HashMap<>();
		mButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The revert calls in this class use setChecked, and the isPressed guard keeps
				// those calls from posting again.
				if (!buttonView.isPressed()){
					return;
				}
				params.put("key", "apstate");
				params.put("value", isChecked?"1":"0");
				postTo(params, "apstate", isChecked);
			}
		});
	}

	private void postTo(final HashMap<String, String> params, final String type, final boolean enable) {
		if (!NetUtils.isNetWorkConnected()){
			ToastUtils.showToast(getString(R.string.net_connected_failed));
			// Without a network nothing is sent, and the switch goes back to the state it had
			// before the tap.
			mButtonSwitch.setChecked(!enable);
			return;
		}
		showSettingDialog();
		newCachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (DisPlaySettingActivity.isDrDeviceWifi()){
					postToDevice(params);
				}else{
					// The server form is "APSTATE" with 1 or 0, which postToServer joins into
					// "APSTATE:1" or "APSTATE:0".
					postToServer(type.toUpperCase(), enable?1:0);
				}
			}
		});
	}

	private void postToDevice(HashMap<String, String> map){
		// Taken before the post, so the follow-up query applies only device settings whose setDate
		// is later than this request.
		final long timeStamp = System.currentTimeMillis();
		OkHttpUtils
				.postString()
				.url(NetUtils.getPostBaseUrl())
				.content(JsonUtils.mapToJson(map))
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.build().execute(new StringCallBack() {
			@Override
			public void onError(Call call, Exception e, int id) {
				L.e(TAG, "e = " + e.toString());
				dismissLoadingDialog();
				mButtonSwitch.setChecked(!mButtonSwitch.isChecked());
			}
			@Override
			public void onResponse(String response, int id) {
				dismissLoadingDialog();
				// Any non-empty reply that contains "200" anywhere counts as success. The device
				// is then read again after 500 ms through the handler, using the request
				// timestamp.
				if (!TextUtils.isEmpty(response) && response.contains("200")){
					ToastUtils.showToast(getString(R.string.send_ord_success));
					Message message = Message.obtain();
					message.what = QUERR_DEVICE;
					message.obj = timeStamp;
					handler.sendMessageDelayed(message, 500);
				}else{
					ToastUtils.showToast(getString(R.string.settings_change_failed));
					mButtonSwitch.setChecked(!mButtonSwitch.isChecked());
				}
			}
		});
	}

	private void postToServer(String key, final int value) {
		// Without a uuid the dialog closes and nothing is sent, and the switch keeps its toggled
		// state.
		if (getUuid() == null){
			dismissLoadingDialog();
			return;
		}
		final long timeStamp = System.currentTimeMillis();
		SettParamsBean settParamsBean = new SettParamsBean(getUuid(), key + ":" + value, timeStamp);
		L.e(TAG+":"+timeStamp);
		OkHttpUtils
				.postString()
				.url("https://app.backend.example/carwalk/cmd/setting")
				.content(JsonUtils.mGson.toJson(settParamsBean))
				.tag(this)
				.mediaType(MediaType.parse("application/json; charset=utf-8"))
				.build().execute(new BaseCallBack<Result<String>>() {
			@Override
			public Result<String> parseNetworkResponse(Response response, int id) throws Exception {
				// A missing body yields null, which onResponse treats as a failure and handles by
				// reverting the switch.
				if (response != null && response.body() != null){
					Result<String> result = JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<String>>(){}.getType());
					return result;
				}
				return null;
			}
			@Override
			public void onError(Call call, Exception e, int id) {
				dismissLoadingDialog();
				mButtonSwitch.setChecked(!mButtonSwitch.isChecked());
			}
			@Override
			public void onResponse(final Result<String> result, int id) {
				// success keeps the dialog until the device has applied the change (WAIT_DEVICE_SET)
				if (result == null || result.getErrorCode() != 1000) dismissLoadingDialog();
				if (result != null){
					L.e(TAG+result);
					// Only 1000 counts as success. The dialog stays open for another 2500 ms, and
					// the new state is cached with null SSID and key, which keeps the stored ones.
					// Every other code reverts the switch.
					if (result.getErrorCode() == 1000){
						ToastUtils.showToast(getString(R.string.send_ord_success));
						L.e("value ="+value);
						handler.sendEmptyMessageDelayed(WAIT_DEVICE_SET, 2500);
						saveNewDatatoSp(value==1, null, null, timeStamp);
					}else if (result.getErrorCode() == 1607){
						ToastUtils.showToast(getString(R.string.device_offline));
						mButtonSwitch.setChecked(!mButtonSwitch.isChecked());
					}else if (result.getErrorCode() == 1301){
						ToastUtils.showToast(getString(R.string.device_isbusy));
						mButtonSwitch.setChecked(!mButtonSwitch.isChecked());
					}else{
						ToastUtils.showToast(getString(R.string.settings_change_failed));
						mButtonSwitch.setChecked(!mButtonSwitch.isChecked());
					}
				} else {
					mButtonSwitch.setChecked(!mButtonSwitch.isChecked());
				}
			}
		});
	}

	private void initData() {
		// The cached aptime becomes the baseline that device data must beat.
		long timeStamp = initWithSp();
		loadNewData(timeStamp);
	}

	private long initWithSp() {
		mDeviceInfo = SpUtils.getInstance().getDeviceInfo(getApplicationContext());
		// These casts assume each preference was stored with the matching type, e.g. aptime as
		// long and apstate as an int of 1 or 0.
		long timeStamp = (long) SpUtils.getApValue(getBaseContext(), "aptime", SpUtils.DataType.LONG);
		boolean enable = (int) SpUtils.getApValue(getBaseContext(), "apstate", SpUtils.DataType.INTEGER) == 1;
		String ssid = (String) SpUtils.getApValue(getBaseContext(), "ssid", SpUtils.DataType.STRING);
		String apKey = (String) SpUtils.getApValue(getBaseContext(), "apkey", SpUtils.DataType.STRING);
		updateView(enable, ssid, apKey);
		return timeStamp;
	}

	private void updateView(boolean enable, String ssid, String apkey) {
		mSSId.setText(ssid);
		mPassWord.setText(apkey);
		mButtonSwitch.setChecked(enable);
	}

	private void loadNewData(final long timeStamp) {
		// Offline, only the cached values shown by initWithSp remain, and no dialog is opened.
		if (!NetUtils.isNetWorkConnected()){
			ToastUtils.showToast(getString(R.string.net_connected_failed));
			return;
		}
		showLoadingDialog(getString(R.string.updating));
		newCachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (DisPlaySettingActivity.isDrDeviceWifi()){
					querDevice(timeStamp);
				}else{
					queryServ(timeStamp, true);
				}
			}
		});

	}

	private void querDevice(final long timeStamp){
		L.e("device_Wifi, timeStamp ="+timeStamp);
		OkHttpUtils.get().url(NetUtils.getSettingsBaseUrl()).build().execute(new BaseCallBack<Result<SettingsBean>>() {
			@Override
			public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
				Result<SettingsBean> result = JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<SettingsBean>>(){}.getType());
				return result;
			}
			@Override
			public void onError(Call call, Exception e, int id) {
				dismissLoadingDialog();
				L.e(" e = " + e.toString());
			}
			@Override
			public void onResponse(final Result<SettingsBean> result, int id) {
				dismissLoadingDialog();
				L.e("onResponse----resultSetts = "+result);
				// Device data is applied only if setDate is nonzero and newer than timeStamp. With
				// a baseline of 1000, a setDate of 900 is ignored, while 1200 updates the views
				// and is saved as the new aptime.
				if (result != null && result.getData() != null && result.getData().getSetDate() != 0
						&& result.getData().getSetDate() > timeStamp){
					L.e("update---");
					SettingsBean settingsBean = result.getData();
					long failTime = result.getData().getSetDate();
					boolean enable = settingsBean.getApstate()== 1;
					String ssid = settingsBean.getSsid();
					String apkey = settingsBean.getApkey();
					updateView(enable, ssid, apkey);
					saveNewDatatoSp(enable, ssid, apkey, failTime);
				}
			}
		});
	}

	private void queryServ(final long timeStamp, boolean isInit){
		// Without stored device info there are no identifiers to query with, so the message only
		// closes the loading dialog.
		if (mDeviceInfo == null){
			handler.sendEmptyMessage(WAIT_DEVICE_SET);
			return;
		}
		L.e("wifi_or_mobile_data--timeStamp ="+timeStamp);
		HashMap<String, String> map = new HashMap<>();
		map.put("serialnumber", mDeviceInfo.deviceSn);
		map.put("cpuid", mDeviceInfo.deviceId);
		map.put("imei", mDeviceInfo.imei);

		OkHttpUtils
				.get()
				.params(map)
				.url("https://app.backend.example/carwalk/property/setting")
				.tag(this)
				.build()
				.execute(new BaseCallBack<Result<SettingsBean>>() {
					@Override
					public Result<SettingsBean> parseNetworkResponse(Response response, int id) throws Exception {
						Result<SettingsBean> resultSetts = JsonUtils.mGson.fromJson(response.body()
								.string(), new TypeToken<Result<SettingsBean>>() {
						}.getType());
						return resultSetts;
					}
					@Override
					public void onError(Call call, Exception e, int id) {
						dismissLoadingDialog();
					}
					@Override
					public void onResponse(final Result<SettingsBean> result, int id) {
						dismissLoadingDialog();
						L.e("返回数据 "+result);
						// Unlike the device path, server data is applied and cached with no
						// timestamp comparison.
						if (result != null && result.getData() != null) {
							long failTime = result.getData().getSetDate();
							boolean enable = result.getData().getApstate() == 1;
							String ssid = result.getData().getSsid();
							String apkey = result.getData().getApkey();
							updateView(enable, ssid, apkey);
							saveNewDatatoSp(enable, ssid, apkey, failTime);
						}else{
							App.toast("未查到设备状态信息");
						}
					}
				});
	}

	/**
	 * A null SSID or key leaves the stored value unchanged, while aptime and apstate are always
	 * overwritten.
	 */
	private void saveNewDatatoSp(boolean enable, String ssid, String apKey, long time) {
		SpUtils.saveApValue(getBaseContext(), "aptime", time);
		SpUtils.saveApValue(getBaseContext(), "apstate", enable?1:0);
		if (ssid != null)
			SpUtils.saveApValue(getBaseContext(), "ssid", ssid);
		if (apKey != null)
			SpUtils.saveApValue(getBaseContext(), "apkey", apKey);
	}
}
