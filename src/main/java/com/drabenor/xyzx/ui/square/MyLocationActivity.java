/*
 * Requests a single high-accuracy AMap location fix when the screen opens and shows the city and
 * the AOI name in two text views. Tapping either view returns its text to the caller as the
 * "location" extra with RESULT_OK and closes the screen. A loading dialog covers the wait and is
 * dismissed by the callback or by onDestroy. The client is created in loadLocation and is stopped
 * and destroyed in onDestroy.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

/**
 * 我的位置界面
 */

public class MyLocationActivity extends BaseActivity {


    private TextView mLocationCoarse;
    private TextView mLocationFine;

    /**
     * Created in loadLocation during initViews; onDestroy uses it without a null check, so
     * initViews must have run.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The dialog is dismissed before any checks, so it closes on failure and on a null
            // location too.
            dismissLoadingDialog();
            // A null location leaves both text views unchanged.
            if (amapLocation != null) {
                // Only error code 0 fills the views; any other code is just logged with its error
                // info.
                if (amapLocation.getErrorCode() == 0){
                    String city = amapLocation.getCity();
                    String aoiName = amapLocation.getAoiName();
                    amapLocation.getBuildingId();
                    amapLocation.getGpsAccuracyStatus();
                    amapLocation.getDistrict();
                    amapLocation.getStreet();
                    amapLocation.getStreetNum();
                    amapLocation.getCityCode();
                    amapLocation.getAdCode();
                    amapLocation.getCountry();
                    amapLocation.getProvince();
                    mLocationCoarse.setText(city);
                    mLocationFine.setText(aoiName);
                }else {
                    //定位失败
                    Log.e("AmapError","location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_location;
    }

    @Override
    protected void initViews() {
        findView();
        loadLocation();
    }

    private void findView() {
        titleView.setText(getString(R.string.location_title));
        mLocationCoarse = findViewById(R.id.location_coarse);
        mLocationFine = findViewById(R.id.location_fine);
        mLocationCoarse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns whatever text the view holds at tap time, so a tap before the fix
                // arrives returns the view's earlier content.
                intent.putExtra("location",mLocationCoarse.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
         mLocationFine.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent();
                 intent.putExtra("location",mLocationFine.getText().toString());
                 setResult(RESULT_OK,intent);
                 finish();
             }
         });
    }

    /**
     * 定位
     */
    private void loadLocation() {

        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The dialog is shown after startLocation; it stays up until the listener fires or the
        // activity is destroyed.
        showLoadingDialog(getString(R.string.get_location));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        dismissLoadingDialog();
        // Stopping before onDestroy ends the location request, and destroying the client releases
        // it; the client is not reused afterwards.
        mLocationClient.stopLocation();//停止定位
        mLocationClient.onDestroy();//销毁定位客户端
    }

}
