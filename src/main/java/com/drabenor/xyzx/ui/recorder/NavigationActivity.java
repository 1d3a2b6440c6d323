/*
 * Lets the user pick a destination on an AMap map, by typing a place name or tapping the map, and
 * sends its address and coordinates to the server through WXApi. The map object is taken in
 * onCreate, but location, reverse geocoding and map-tap handling are set up only after the
 * fine-location permission is granted. A one-shot location fix centres the map and stores the
 * city, which then limits the POI searches started as the user types. A popup pick and a
 * reverse-geocoded tap both end in addcarMarker, and the ispress flag keeps its text writes from
 * starting a new search.
 */
package com.drabenor.xyzx.ui.recorder;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.NavigationAddress;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.AddressPopupWindow;
import com.drabenor.xyzx.widget.LoadingDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivity extends EmptyBaseActivity implements
        View.OnClickListener,
        AMapLocationListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener
{

    private LinearLayout seach_layout;
    private ImageButton back_icon;
    private EditText navigation_seach;
    private ImageView xximg;
    private TextView navigation_btn, help_btn;
    /**
     * Stays empty until the first successful location fix and is passed as the POI search region,
     * so searches typed before that fix use the empty region.
     */
    private String cityname = "";
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private AddressPopupWindow addressPopupWindow;
    /**
     * Result list that onPoiSearched clears and refills in place for every search; the same list
     * object is handed to the popup when it is created or updated.
     */
    private ArrayList<NavigationAddress> data = new ArrayList<>();
    /**
     * Destination text for the send button; addcarMarker sets it together with NavigationlatLng,
     * and the send button refuses to send while it is null or empty.
     */
    private String address;
    private LoadingDialog dialog;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private AMap aMap;
    private MapView seach_map;
    private MarkerOptions markerOption;
    private Marker marker;
    private LatLng NavigationlatLng;
    private GeocodeSearch geocodeSearch;
    /**
     * Cleared after the first successful fix, so later fixes no longer move the camera.
     */
    private boolean isfirst = true;
    /**
     * True while text changes come from typing. addcarMarker and onRegeocodeSearched set it false
     * before writing into the search box, so afterTextChanged skips the search; it only becomes
     * true again when the box is emptied, so typing after a pick does not search until the box is
     * cleared.
     */
    private boolean ispress = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        seach_map = findViewById(R.id.seach_map);
        // The MapView must get the activity lifecycle calls; onResume, onPause and onDestroy below
        // forward the rest.
        seach_map.onCreate(savedInstanceState); // 此方法必须重写
        // aMap has to be set before initPermission, because its success callback goes straight to
        // initmap, which uses aMap.
        if (aMap == null) {
            aMap = seach_map.getMap();
        }
        // Location, the geocoder and the map-tap listener start only in the permission success
        // callback; on denial only a toast is shown and taps on the map do nothing.
        initPermission();
        L.e("TAG", "initPermissions after");
        // The search box is wired regardless of the permission result, so typed POI searches run
        // even without location.
        initview();
    }

    private void initPermission() {
        //申请地址权限
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                L.e("TAG", "onSucceed");
                initmap();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                App.toast(getString(R.string.some_functions_cannot_run_due_to_permission_denied));
            }
        };

        AndPermission.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(permissionListener)
                .start();
    }

    private void initview() {
        back_icon = findViewById(R.id.back_icon);
        navigation_seach = findViewById(R.id.navigation_seach);
        seach_layout = findViewById(R.id.seach_layout);
        navigation_btn = findViewById(R.id.navigation_btn);
        xximg = findViewById(R.id.xximg);
        help_btn = findViewById(R.id.help_btn);
        back_icon.setOnClickListener(this);
        navigation_btn.setOnClickListener(this);
        xximg.setOnClickListener(this);
        help_btn.setOnClickListener(this);

        navigation_seach.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String str = s.toString();
                L.i("onTextChanged: " + str);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the trimmed box text instead of s. Non-empty text searches only while
                // ispress is true and shows the clear icon; empty text closes and drops the popup,
                // re-arms ispress and hides the clear icon.
                String seach = navigation_seach.getText().toString().trim();
                if (seach.length() > 0) {
                    if (ispress) {
                        //这里是防止 在点击列表选中输入框后 系统重新联想地址列表
                        seach(seach);
                    }

                    xximg.setVisibility(View.VISIBLE);
                } else {
                    //搜索框没有字的时候 关闭搜索的弹窗并隐藏 叉
                    if (addressPopupWindow != null) {
                        addressPopupWindow.dismiss();
                        addressPopupWindow = null;
                    }
                    ispress = true;
                    xximg.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initmap() {
        // The position dot is drawn without its accuracy circle: stroke and fill are fully
        // transparent, and the built-in location button and zoom controls are turned off below.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationType(0);
        //隐藏蓝色圆圈
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Map taps are handled from here on and need geocodeSearch, which is created on the next
        // line before this method returns.
        aMap.setOnMapClickListener(this);
        geocodeSearch = new GeocodeSearch(this);
        // 设置返回地址监听
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Starts the location client last, after every map and geocoder listener is in place.
        addlinsen();
        L.e("TAG", "initmap");
    }

    /**
     * Creates the location client in high-accuracy mode with this activity as listener, applies
     * initOption, then starts it; the fix arrives in onLocationChanged.
     */
    private void addlinsen() {
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //设置定位参数
        initOption();
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private void initOption() {
        // The address part of the fix is requested because onLocationChanged reads getCity from it
        // to set cityname.
        locationOption.setNeedAddress(true);
        locationOption.setLocationCacheEnable(true);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(5000);

        //设置只定位一次
        locationOption.setOnceLocation(true);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.xximg:
                navigation_seach.setText("");
                break;
            case R.id.navigation_btn:
                // Sends only after a destination was chosen; address and NavigationlatLng are
                // always set together in addcarMarker.
                if (!TextUtils.isEmpty(address)) {
                    dialog = new LoadingDialog(
                            NavigationActivity.this,
                            getResources().getString(R.string.sending));
                    dialog.show();
                    // The request carries the value from getuuid, the address text, then longitude
                    // before latitude; the loading dialog is closed on both error and response.
                    WXApi.getInstance().Navigation(getuuid(), address, NavigationlatLng.longitude, NavigationlatLng.latitude, new StringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dialog.close();
                            ToastUtils.showToast(getResources().getString(R.string.send_fail));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dialog.close();
                            try {
                                JSONObject json = new JSONObject(response);
                                int errorCode = json.getInt("errorCode");
                                // Only errorCode 1000 counts as success, shows the success toast
                                // and closes the screen; any other code shows the failure toast. A
                                // response that is not JSON or lacks errorCode only prints the
                                // stack trace, with the dialog already closed and no toast.
                                if (errorCode == 1000) {
                                    ToastUtils.showToast(getResources().getString(R.string.send_success));
                                    finish();
                                } else {
                                    ToastUtils.showToast(getResources().getString(R.string.send_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.no_addresstext));
                }
                break;
            case R.id.help_btn:
                intent = new Intent(NavigationActivity.this, NavigationHelpActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Starts an asynchronous reverse geocode of the tapped point with radius 500 and the AMap
     * coordinate type; the answer comes back in onRegeocodeSearched.
     */
    private void getAddressByLatlng(LatLng latlng) {
        LatLonPoint latLng = new LatLonPoint(latlng.latitude, latlng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLng, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Failed or empty results are dropped, so the previous marker, text and destination stay
        // unchanged.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        // The position is taken from the query point, so the marker sits exactly where the map was
        // tapped, not at the matched address.
        LatLonPoint latLonPoint = regeocodeResult.getRegeocodeQuery().getPoint();
        LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        String adds = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        // ispress is cleared before setText, so the afterTextChanged this triggers does not start
        // a POI search on the formatted address.
        ispress = false;
        navigation_seach.setText(adds);
        addcarMarker(latLng, adds);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }


    /**
     * Builds a first-page query of up to ten POIs for the text within cityname; results come back
     * in onPoiSearched.
     */
    private void seach(String seachStr) {
        query = new PoiSearch.Query(seachStr, "", cityname);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查询页码
        poiSearch = new PoiSearch(this, query);
        poiSearch.searchPOIAsyn();
        poiSearch.setOnPoiSearchListener(this);

    }


    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Each POI becomes a NavigationAddress whose address joins province, city, district and
        // snippet with no separator, e.g. province P, city C, district D and snippet S give PCDS.
        // The local address hides the field of the same name.
        String provincestr = "", citystr = "", adStr = "";
        String address = "";
        // data is emptied even when the search failed; the popup is only touched on success.
        data.clear();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null) {// 搜索poi的结果
                List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                for (PoiItem item : poiItems) {
                    LatLonPoint point = item.getLatLonPoint();
                    double lonString = point.getLongitude();// 返回经度
                    double latsString = point.getLatitude();// 返回纬度
                    String title = item.getTitle();// 返回名称
                    String description = item.getSnippet();// 返回地址描述
                    adStr = item.getAdName(); // 城区名称
                    citystr = item.getCityName(); // 城市名称
                    provincestr = item.getProvinceName(); // 省名称
                    address = provincestr + citystr + adStr + description;
                    NavigationAddress navigationAddress = new NavigationAddress(lonString, latsString, title, description, address);
                    data.add(navigationAddress);
                }

                L.i("搜索数据" + data.toString());
                // With results and no popup, a popup is created only if the box still has text, so
                // results that arrive after the box was cleared do not reopen it. An open popup
                // gets the new list through dataChange, and an empty result closes and drops it.
                if (data.size() > 0) {
                    if (addressPopupWindow == null) {
                        L.i("addressPopupWindow为空" + data.toString());
                        if (!navigation_seach.getText().toString().trim().isEmpty()) {
                            addressPopupWindow = new AddressPopupWindow(this, data, seach_layout, 0);
                            addressPopupWindow
                                    .setOnPhoneListItemListener(new AddressPopupWindow.OnPhoneListItemListener() {
                                        @Override
                                        public void OnItem(NavigationAddress address) {
                                            // A pick closes the popup and drops the reference, so
                                            // the next search creates a new one, then commits the
                                            // POI's coordinates and joined address as the
                                            // destination.
                                            addressPopupWindow.dismiss();
                                            addressPopupWindow = null;
                                            LatLng mlatLng = new LatLng(address.getLatitude(), address.getLongitude());
                                            addcarMarker(mlatLng, address.getAddress());
                                        }
                                    });
                        }
                    } else {
                        addressPopupWindow.dataChange(data);
                    }
                } else {
                    if (addressPopupWindow != null) {
                        addressPopupWindow.dismiss();
                        addressPopupWindow = null;
                    }
                }

            }
        }

    }

    /**
     * The one place where a destination is committed: stores address and NavigationlatLng for the
     * send button, writes the title into the box with ispress cleared so no search follows, shows
     * the send button and replaces the marker.
     */
    private void addcarMarker(LatLng mlatLng, String title) {
        ispress = false;
        address = title;
        NavigationlatLng = mlatLng;
        navigation_seach.setText(title);
        navigation_btn.setVisibility(View.VISIBLE);
        markerOption = new MarkerOptions();
        //mlatLng 为marker的位置
        markerOption.position(mlatLng);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_dw)));
        markerOption.setFlat(true);
        // Removing the previous marker keeps at most one destination marker on the map.
        if (marker != null) {
            marker.remove();
        }
        markerOption.visible(true);
        marker = aMap.addMarker(markerOption);
        // Centres on the destination without changing the zoom level.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(mlatLng));


    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        seach_map.onResume();

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        seach_map.onPause();
    }


    @Override
    public void onMapClick(final LatLng latLng) {
        // Any open suggestion popup is closed before the tapped point is reverse-geocoded.
        if (addressPopupWindow != null) {
            addressPopupWindow.dismiss();
            addressPopupWindow = null;
        }
        getAddressByLatlng(latLng);
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        seach_map.onDestroy();
        // The location client exists only if the permission was granted, hence the null check
        // before stopping and releasing it.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        //地图第一次加载时 与后续的定位要回到自己的位置
        if (isfirst && aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            double Latitude = aMapLocation.getLatitude();//获取纬度
            double Longitude = aMapLocation.getLongitude();//获取经度
            LatLng latLng = new LatLng(Latitude, Longitude);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            cityname = aMapLocation.getCity();
            isfirst = false;
            L.i("定位成功======" + cityname);
        }

    }
}
