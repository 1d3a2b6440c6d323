/*
 * Shows data usage, validity and status of the device's SIM. initViews opens a loading dialog and
 * requests the data through WXApi with the uuid. A successful reply is parsed into SimInfo, shown
 * by initData and cached in SpUtils under SIMINFO. A request error falls back to the last cached
 * JSON instead.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.text.TextUtils;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.SimInfo;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.BitmapUtil;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.LoadingDialog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SimInfoActivity extends BaseActivity {
	/**
	 * Status labels indexed by simStatus; entries 0 and 7 are empty strings, and initData uses the
	 * number directly as the index.
	 */
	private String[] statuslist = new String[] {"","库存","出库","激活","暂停","停用","待回收",""};
	private TextView remaining_trafficnum, traffic_allnum,traffic_used,youxiaoqi,status;
	private SimInfo simInfo;
	private LoadingDialog dialog;

	/**
	 * Storage key for the cached data JSON, shared by the save in onResponse and the read in
	 * onError.
	 */
	public static String SIMINFO = "siminfo";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sim_info;
	}

	@Override
	protected void initViews(){
		titleView.setText(getResources().getString(R.string.SIMinfo));
		remaining_trafficnum = findViewById(R.id.remaining_trafficnum);
		traffic_allnum = findViewById(R.id.traffic_allnum);
		traffic_used = findViewById(R.id.traffic_used);
		youxiaoqi = findViewById(R.id.youxiaoqi);
		status = findViewById(R.id.status);


		dialog = new LoadingDialog(this, getResources().getString(R.string.testing_sim));
		dialog.show();
		WXApi.getInstance().getSimInfo(getUuid(), new StringCallBack() {

			@Override
			public void onError(Call call, Exception e, int id) {
				dialog.close();
				// On request failure, shows the last cached data if there is any; with none, the
				// fields stay as laid out.
				String json = SpUtils.getInstance().getValue(SimInfoActivity.this,SIMINFO);
				if(!TextUtils.isEmpty(json)){
					simInfo = JsonUtils.stringToObject(json, SimInfo.class);
					initData();

				}

			}

			@Override
			public void onResponse(String json, int id) {
				L.i(json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					// 1000 means the request succeeded, but the data object may still carry code
					// and message fields; in that case the message is shown and nothing is
					// displayed or cached.
					if(jsonObject.getInt("errorCode")==1000){
						simInfo = JsonUtils.stringToObject(jsonObject.getJSONObject("data").toString(), SimInfo.class);
						if(!jsonObject.getJSONObject("data").has("code")){
							initData();
							SpUtils.getInstance().saveValue(SimInfoActivity.this,SIMINFO,jsonObject.getJSONObject("data").toString());
						}else{
							ToastUtils.showToast(jsonObject.getJSONObject("data").getString("message"));
						}
					}else if(jsonObject.getInt("errorCode")==1501){
						ToastUtils.showToast(getString(R.string.no_iccid));
					}else {
						ToastUtils.showToast(getString(R.string.server_returns_exception));
					}
					// Reached after each errorCode branch; a JSONException skips it, so the catch
					// closes the dialog too.
					dialog.close();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.close();
				}
			}
		});



	}

	/**
	 * Skips each field that is null, so a partial record fills only what it has. Usage values go
	 * through BitmapUtil.formetFileSize, and effectDate shows its first ten characters and is
	 * skipped when shorter.
	 */
	private void initData() {
		if(simInfo!=null){
			if(simInfo.remainUsage!=null){
				remaining_trafficnum.setText(BitmapUtil.formetFileSize(simInfo.remainUsage));
			}
			if(simInfo.totalUsage!=null){
				traffic_allnum.setText(BitmapUtil.formetFileSize(simInfo.totalUsage));
			}
			if(simInfo.effectDate!=null){
				if(simInfo.effectDate.length()>=10){
					youxiaoqi.setText(simInfo.effectDate.substring(0, 10));
				}

			}
			if(simInfo.usedUsage!=null){
				traffic_used.setText(BitmapUtil.formetFileSize(simInfo.usedUsage));
			}
			if(simInfo.simStatus!=null){
				status.setText(statuslist[simInfo.simStatus]);
			}
		}
	}


}
