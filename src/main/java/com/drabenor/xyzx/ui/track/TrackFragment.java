/*
 * Shows a device's track records in a paged, pull-to-refresh list under an AMap map, and marks the
 * car's last reported position on that map. onCreateView sets up the map, requests fine location
 * on API 23 and later, and schedules the first car-position request three seconds later; onResume
 * rebuilds the list and loads page 1. The position path runs getinfo, then addcarMarker and an
 * asynchronous reverse geocode, and ends in onRegeocodeSearched, which shows and stores the
 * address and places the marker. carlatLng and markerOption are written before the geocode and
 * read in its callback.
 */
package com.drabenor.xyzx.ui.track;

import android.Manifest;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.permission.PermissionsChecker;
import com.drabenor.xyzx.permission.PermissionseActivity;
import com.drabenor.xyzx.ui.adapter.TrackAdapter;
import com.drabenor.xyzx.utils.EvilTranform;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, map-loaded and geocode listener interfaces itself, so the map, the buttons
 * and the geocoder all report back to this one instance and share its fields.
 */
public class TrackFragment extends Fragment implements View.OnClickListener, AMap.OnMapLoadedListener, GeocodeSearch.OnGeocodeSearchListener {
    private RecyclerView mTrackRecycler;
    private LinearLayoutManager mLayoutManager;
    private Device device;
    //下拉刷新控件
    private SwipeRefreshLayout swipe_refresh;
    private TrackAdapter trackAdapter;
    private ArrayList<String> datas;
    private LinearLayout location_layout;
    private MapView locationmap;
    private TextView locationtext;
    private String locationUrl;
    /**
     * Set to true when getinfo starts a request and cleared on each callback path, including a
     * JSON parse failure; onClick reads it to refuse a second manual refresh while one is
     * outstanding.
     */
    private boolean Location_isRefreshing = false;
    /**
     * Counts consecutive no-data answers for the car position; onClick resets it to 0, and getinfo
     * stops retrying once it passes 3.
     */
    private int locationPosition = 0;
    /**
     * Holds the one pending delayed fetch so getlocation can replace it and onDestroy can cancel
     * it.
     */
    private TimerTask task;
    private Timer timer;
    private AMap aMap;
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private LocationSource.OnLocationChangedListener mListener = null;
    private boolean isFirstLoc = true;
    private Context context;
    private View view;
    /**
     * The single car marker on the map; onRegeocodeSearched removes the previous one before adding
     * a new one, so at most one car marker is shown.
     */
    private Marker marker;
    private GeocodeSearch geocodeSearch;
    /**
     * Built by addcarMarker and only added to the map later in onRegeocodeSearched, so it must be
     * set before any reverse geocode result arrives.
     */
    private MarkerOptions markerOption;
    /**
     * Car position after EvilTranform.fromGpsToAmap; read by both getAddressByLatlng and the
     * camera move in onRegeocodeSearched.
     */
    private LatLng carlatLng;
    private LinearLayout noinfo_layout;
    private String[] latlngs;
    private LinearLayout refresh_location;


    private static final String CARLOCATION = "car_location";//小车位置
    /**
     * True while the map is at maxheight; the scroll listener uses it so each resize happens once
     * per switch rather than on every scroll event.
     */
    private boolean isshow = true;
    /**
     * Map heights assigned straight to LayoutParams.height, so these are pixels, not dp.
     */
    private int maxheight = 700;
    private int minheight = 500;

    private User mUser;
    /**
     * Returned by getUserUuid when no stored user can be read; it is then sent to the server as
     * the uuid.
     */
    private static final String NO_UUID = "no_uuid";

    private static final String TAG = "GoogleMapsActivity>>";
    //权限失败请求码
    private static final int REQUEST_CODE = 0;//0
    //所需请求的权限组
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION};

    private PermissionsChecker mPermissionsChecker; // 权限检测器


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.e("TrackFragment -------");
        view = inflater.inflate(R.layout.fragment_track, null);
        locationmap = view.findViewById(R.id.location_map);//地图
        // MapView needs its lifecycle forwarded; onCreate must come before getMap, and onResume,
        // onPause, onSaveInstanceState and onDestroy below forward the rest.
        locationmap.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = locationmap.getMap();
        }
        initPermissions();//获取权限
        L.e(TAG, "initPermissions after");
        // initmap must run before addlinsen, since both use aMap obtained above.
        initmap();//获取地图的信息
        // Only schedules the request; its callbacks write to locationtext and read context, both
        // assigned in initView during onResume.
        getlocation();//获取位置信息
        addlinsen();//添加监听器
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        locationmap.onResume();
        // Runs on every resume, so each return to this fragment builds a new list, a new adapter
        // and a new scroll listener and reloads page 1.
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        locationmap.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        locationmap.onSaveInstanceState(outState);
    }

    private void initmap() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Interval in milliseconds between location updates for the blue dot.
        myLocationStyle.interval(1000);//设置定位间隔 单位毫秒

        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);//设置定位模式为只定位一次
        // Alpha 0 in both colours makes the accuracy circle's border and fill invisible, leaving
        // only the dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置是否显示定位按钮true为display。
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // This geocoder uses the fragment's context; getinfo later replaces it with one built on
        // the application instance before each lookup.
        geocodeSearch = new GeocodeSearch(getContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void initView() {
        device = SpUtils.getInstance().getDeviceInfo(getContext());
        context = App.getInstance();
        locationtext = view.findViewById(R.id.locationtext);
        mTrackRecycler = view.findViewById(R.id.track_listview);//轨迹list
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        location_layout = view.findViewById(R.id.location_layout);
        location_layout.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = locationmap.getLayoutParams();
        layoutParams.height = maxheight;
        isshow = true;
        locationmap.setLayoutParams(layoutParams);//设置地图的高度
        //设置轨迹的list
        mLayoutManager = mTrackRecycler.getLayoutManager() != null ? (LinearLayoutManager) mTrackRecycler.getLayoutManager() : new LinearLayoutManager(getActivity());
        refresh_location = view.findViewById(R.id.refresh_location);
        refresh_location.setOnClickListener(this);
        if (mTrackRecycler.getLayoutManager() == null) {
            mTrackRecycler.setLayoutManager(mLayoutManager);  //设置为垂直布局，这也是默认的
        }
        noinfo_layout = view.findViewById(R.id.noinfo_layout);
        swipe_refresh.setVisibility(View.VISIBLE);
        // A fresh list replaces any earlier one, so data from the previous visit is dropped before
        // page 1 is fetched again.
        datas = new ArrayList<>();
        //第三步：设置适配器
        trackAdapter = new TrackAdapter(getContext(), datas);
        mTrackRecycler.setAdapter(trackAdapter);
        pagenum = 1;
        swipe_refresh.setRefreshing(true);
        //获取轨迹信息
        trackdataPath(getUserUuid());
        // Clears the listener added on an earlier resume, so only one copy of the resize logic
        // runs.
        mTrackRecycler.clearOnScrollListeners();
        mTrackRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //最后一个可见的ITEM
                final int itemCount = mLayoutManager.getItemCount();
                int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

                //第一个可见位置
                final int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                ViewGroup.LayoutParams layoutParams;
                // Restores the tall map when the list is scrolled back so that position 1 is the
                // first visible row; e.g. first visible 1 with isshow false sets the height to 700
                // and isshow to true.
                if (firstVisibleItemPosition == 1) {
                    layoutParams = locationmap.getLayoutParams();
                    if (!isshow) {
                        //显示地图
                        layoutParams.height = maxheight;
                        isshow = true;
                        L.i("进入2==========");
                        locationmap.setLayoutParams(layoutParams);
                    }
                }
                // Shrinks the map only when the last visible row is exactly position 7; scrolling
                // fast past 7 without a frame where it is last leaves the map tall.
                if (lastVisibleItemPosition == 7 && isshow) {
                    //缩小地图
                    layoutParams = locationmap.getLayoutParams();
                    layoutParams.height = minheight;
                    isshow  = false;
                    L.i("进入8==========");
                    locationmap.setLayoutParams(layoutParams);
                }
            }
        });
        //注册下拉刷新
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging from page 1 and empties the list first, so the
                // new page is not appended after stale rows.
                pagenum = 1;
                datas.clear();
                trackdataPath(getUserUuid());
            }
        });
    }

    /**
     * Shows either the list or the empty-state layout, never both; the track callback calls it
     * with false on network errors, error codes, missing data and empty lists.
     */
    public void checkinfo(boolean isinfo) {
        if (isinfo) {
            noinfo_layout.setVisibility(View.GONE);
            swipe_refresh.setVisibility(View.VISIBLE);
        } else {
            noinfo_layout.setVisibility(View.VISIBLE);
            swipe_refresh.setVisibility(View.GONE);
        }

    }

    private void addlinsen() {
        // Each own-location update zooms to level 19 and centres on the phone's position, which
        // can move the camera away from the car marker placed in onRegeocodeSearched.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                double x = location.getLatitude();
                double y = location.getLongitude();
                LatLng locationLatLng = new LatLng(x, y);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(locationLatLng));
                Log.e("地图=经度：纬度", "locationType:" + y + ",latitude:" + x);
            }
        });
    }

    /**
     * Page requested by the next trackdataPath call; reset to 1 on resume and on pull-to-refresh.
     */
    private int pagenum = 1;

    public void trackdataPath(String uuid) {
        // Guards against a call before initView has created the adapter; it still needs
        // mTrackRecycler to be set.
        if (trackAdapter == null) {
            trackAdapter = new TrackAdapter(getContext(), datas);
            mTrackRecycler.setAdapter(trackAdapter);
        }
        WXApi.getInstance().getTrackData(pagenum, uuid, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                checkinfo(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "返回数据" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.getInt("errorCode");
                    JSONArray jsonArray;
                    // Only errorCode 1000 is handled as success; any other code hides the list and
                    // shows a failure toast.
                    if (errno == 1000) {
                        if (jsonObject.has("result")) {
                            // A result of offline only shows a toast; the list visibility and the
                            // current rows stay as they were.
                            if (jsonObject.getString("result").equals("offline")) {
                                Toast.makeText(getContext(), context.getResources().getString(R.string.device_offline), Toast.LENGTH_SHORT).show();
                            } else {
                                String data = jsonObject.optString("data");
                                // data is compared with the text null as well as checked for
                                // presence, so both a missing key and a null value fall through to
                                // the empty state.
                                if (jsonObject.has("data") && !data.equals("null")) {
                                    jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                    if (jsonArray.length() > 0) {
                                        checkinfo(true);
                                    } else {
                                        checkinfo(false);
                                    }
                                    // Rows are appended to datas, not replacing it; callers that
                                    // want a fresh list clear it first, as the refresh listener
                                    // does.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        datas.add(jsonArray.getString(i));
                                    }
                                    trackAdapter.notifyDataSetChanged();
                                } else {
                                    checkinfo(false);
                                }
                            }

                        } else if (jsonObject.has("data")) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data) && !data.equals("null")) {
                                jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    checkinfo(true);
                                } else {
                                    checkinfo(false);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    datas.add(jsonArray.getString(i));
                                }
                                trackAdapter.notifyDataSetChanged();
                                // Only this branch advances the page, so a following call asks for
                                // the next page; the result branch above appends rows without
                                // advancing.
                                pagenum++;
                            } else {
                                checkinfo(false);
                            }
                        } else {
                            checkinfo(false);
                        }
                    } else {
                        checkinfo(false);
                        ToastUtils.showToast(getString(R.string.gettrak_fail));
                    }
                    // Stops the spinner for every parsed response; the onError path does not clear
                    // it.
                    swipe_refresh.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkinfo(false);
                    swipe_refresh.setRefreshing(false);
                }
            }
        });
    }


    /**
     * 权限检测
     */

    private void initPermissions() {
        // Runtime permission requests exist only from API 23 (M); older versions grant manifest
        // permissions at install time, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 权限检测
            AndPermission.with(this)
                    .permission(PERMISSIONS)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                            // 权限申请成功回调。
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            // 权限申请失败回调。
                            //主要应对部分基本功能失效问题
                            App.toast(getString(R.string.some_functions_cannot_run_due_to_permission_denied));
                        }
                    })
                    .start();
        }
    }

    /**
     * 启动应用的设置
     */
    private void startPermissionsActivity() {
        // Passes REQUEST_CODE so the result can be matched in the host activity.
        PermissionseActivity.startActivityForResult(getActivity(), REQUEST_CODE, PERMISSIONS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("调用hind", "调用hind");
        // Reloads the device info from preferences each time the fragment is shown or hidden, so a
        // device change made elsewhere is picked up.
        device = SpUtils.getInstance().getDeviceInfo(getContext());
    }

    /**
     * Each call schedules getinfo once after 3000 ms on a shared Timer, replacing any pending
     * run. The TimerTask is kept in task so onDestroy can cancel it.
     */
    private void getlocation() {
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                getinfo();
            }
        };
        // Created lazily and set back to null in onDestroy, so a later call makes a new Timer
        // instead of scheduling on a cancelled one.
        if (timer == null) {
            timer = new Timer();
        }
        // TimerTask.run executes on the Timer's own background thread, so getinfo is started from
        // there, not from the main thread.
        timer.schedule(task, 3000);
    }

    private void getinfo() {
        Location_isRefreshing = true;
        //数据ui处理
        WXApi.getInstance().getCarAddress(getUserUuid(), this, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error, falls back to the last address saved by onRegeocodeSearched,
                // or to a plain failure message when none has been saved.
                String address = SpUtils.getInstance().getValue(context, CARLOCATION);//小车位置
                if (!TextUtils.isEmpty(address)) {
                    //显示保存的设备端位置
                    locationtext.setText(context.getResources().getString(R.string.getlocation_failbydevice1) + address);
                } else {
                    locationtext.setText(context.getResources().getString(R.string.getlocation_failbynet));
                }
                Location_isRefreshing = false;
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    Log.i("位置信息", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("errorCode").equals("1000")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A result key or a location of wait:nodata counts as no position yet;
                        // without the result key, a missing location field throws and is caught
                        // below.
                        if (data.has("result") || data.getString("location").equals("wait:nodata")) {
                            // Retries while the counter is 0 to 3: from a manual refresh that is
                            // the first request plus four retries, five requests, each one 3000 ms
                            // after the previous answer, before the saved-address message is
                            // shown.
                            if (locationPosition > 3) {
                                String address = SpUtils.getInstance().getValue(context, CARLOCATION);
                                if (!TextUtils.isEmpty(address)) {
                                    locationtext.setText(context.getResources().getString(R.string.getlocation_failbydevice1) + address);
                                } else {
                                    locationtext.setText(context.getResources().getString(R.string.getlocation_failbydevice));
                                }
                            } else {
                                locationPosition++;
                                // Schedules another fetch after 3000 ms; the refreshing flag is
                                // still cleared below, so the refresh button works during that
                                // wait.
                                getlocation();
                            }
                        } else {
                            String location = jsonObject.getJSONObject("data").getString("location");
                            boolean isOnline = jsonObject.getJSONObject("data").getString("isOnline").equals("true");
                            if (location.equals("wait:nodata")) {
                                String address = SpUtils.getInstance().getValue(context, CARLOCATION);
                                if (!TextUtils.isEmpty(address)) {
                                    locationtext.setText(context.getResources().getString(R.string.nolocation1) + address);
                                } else {
                                    locationtext.setText(context.getResources().getString(R.string.nolocation));
                                }
                            } else {
                                // Splits the location string on colons and reads fields 1 and 2,
                                // passing field 2 first to the conversion.
                                latlngs = location.split(":");
                                L.i("经纬度" + latlngs[1] + "===" + latlngs[2]);
                                geocodeSearch = new GeocodeSearch(App.getInstance());
                                // Registers this fragment again so the reverse geocode result
                                // lands in onRegeocodeSearched.
                                geocodeSearch.setOnGeocodeSearchListener(TrackFragment.this);
                                carlatLng = EvilTranform.fromGpsToAmap(Double.valueOf(latlngs[2]), Double.valueOf(latlngs[1]));
                                // Stores the marker options and starts the reverse geocode; the
                                // marker only appears once that result comes back.
                                addcarMarker();
                            }
                        }
                    } else {
                        // Other error codes show the server's errorMsg text directly in the
                        // location line.
                        locationtext.setText(jsonObject.getString("errorMsg"));
                    }

                    Location_isRefreshing = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                    Location_isRefreshing = false;
                }
            }
        });

    }

    /**
     * 响应逆地理编码
     */
    private void getAddressByLatlng(LatLng latLng) {
        //逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Looks up the address within 500 metres of the point, treating the point as AMap
        // coordinates, which is what the conversion in getinfo produced.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        //异步查询
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        //获取位置信息
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null
                || result.getRegeocodeAddress().getFormatAddress() == null) {
            return;
        }
        String formatAddress = result.getRegeocodeAddress().getFormatAddress();
        // Drops the first nine characters of the address; for example a 12-character address keeps
        // its last 3, a 9-character one becomes empty, and a 5-character one is kept whole.
        String city = formatAddress.length() >= 9 ? formatAddress.substring(9) : formatAddress;
        locationtext.setText(city);
        //保存小车位置
        SpUtils.getInstance().saveValue(context, CARLOCATION, city);
        //移除旧的marker
        if (marker != null) {
            marker.remove();
        }
        // Adds the marker from markerOption, which addcarMarker set just before starting this
        // lookup.
        marker = aMap.addMarker(markerOption);
        //定位到小车位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(carlatLng));
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the map, then cancels the pending fetch and the Timer;
        // Timer.cancel also discards any tasks still scheduled on it.
        locationmap.onDestroy();
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onClick(View v) {
        // Only refresh_location is handled; location_layout is also registered in initView, but
        // its clicks match no case and do nothing.
        switch (v.getId()) {
            case R.id.refresh_location:
                if (Location_isRefreshing) {
                    Toast.makeText(getContext(), context.getResources().getString(R.string.is_getlocationing), Toast.LENGTH_SHORT).show();
                } else {
                    locationtext.setText(context.getResources().getString(R.string.is_getlocationing));
                    // Resets the retry counter so a manual refresh gets the full set of no-data
                    // retries in getinfo again.
                    locationPosition = 0;
                    getlocation();
                }

                break;
        }
    }

    private void addcarMarker() {
        //构建Marker图标
        markerOption = new MarkerOptions();
        markerOption.position(carlatLng);
        // Decodes the car drawable on every call and wraps it as the marker icon.
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.car)));
        markerOption.setFlat(true);
        // Starts the asynchronous lookup; onRegeocodeSearched places the marker built here.
        getAddressByLatlng(carlatLng);
    }
    /**
     * 获取当前用户的uuid，取不到时返回no_uuid
     */
    protected String getUserUuid() {
        // Returns the cached uuid when present; otherwise reloads the user from preferences, which
        // needs a context, so a detached fragment gets NO_UUID.
        if (mUser != null && mUser.uuid != null) {
            return mUser.uuid;
        } else {
            if (getContext() != null) {
                mUser = SpUtils.getInstance().getUser(getContext());
                if (mUser != null) {
                    // Caches the loaded user in mUser so later calls skip the preferences read.
                    return mUser.getUuid();
                }
            }
        }

        return NO_UUID;
    }


}
