/*
 * Shows a car's recorded route on an AMap map by polling the URL passed in the launching intent,
 * 200 points per page. onCreate posts the first message to the handler, and the handler calls
 * getPath. Its response callback adds the parsed points to the shared latlngs list, redraws the
 * route with drawMapLine and posts the next message. Pages therefore load one after another until
 * the server answers END. Lifecycle callbacks are forwarded to the MapView, and a denied location
 * permission finishes the activity.
 */
package com.drabenor.xyzx.ui.track;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.permission.PermissionsChecker;
import com.drabenor.xyzx.permission.PermissionseActivity;
import com.drabenor.xyzx.utils.EvilTranform;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.ToastUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class GaodeMapActivity extends FragmentActivity {
    private final static String TAG = "GoogleMapsActivity>>";
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private final static int REQUEST_CODE = 0;
    private MapView mMapView;
    private AMap aMap;
    private String url;
    private int offset;
    /**
     * Holds every converted point received so far, across all pages; each page appends to it, and
     * an END response clears it.
     */
    private ArrayList<LatLng> latlngs = new ArrayList<>();
    /**
     * Set in onDestroy so that responses arriving afterwards leave the destroyed map untouched.
     */
    private boolean destroyed;
    private int MESSAGE_CAR_PATH = 1;
    /**
     * Bound to the looper of the thread that constructs the activity, normally the main thread;
     * each MESSAGE_CAR_PATH message triggers exactly one page request.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_CAR_PATH) {
                L.e(TAG + "-" + url);
                getPath();
            }
        }
    };

    private void getPath() {
        // The URL is built before the increment below runs, so the first request asks for offset 0
        // and the next one for offset 200.
        OkHttpUtils.get().url(url + "&offset=" + offset).build().execute(new StringCallBack() {
            // Nothing is posted on failure, so a failed request ends the polling.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (destroyed) {
                    return;
                }
                Log.d(TAG, "result:" + response);
                if (!response.equals("END")) {//没到队尾，则连接
                    // Entries are separated by @ and their fields by a colon; the second field
                    // becomes the first argument of EvilTranform.fromGpsToAmap and the first field
                    // the second.
                    String[] points = response.split("@");
                    if (points.length != 0) {
                        for (String latlng : points) {
                            String[] loc = latlng.split(":");
                            // Entries with fewer than two fields are skipped; a non-numeric field
                            // makes Double.valueOf throw.
                            if (loc.length > 1) {
                                latlngs.add(EvilTranform.fromGpsToAmap(Double.valueOf(loc[1]), Double.valueOf(loc[0])));
                            }
                        }

                        // Because latlngs spans all pages, a start marker is added again at the
                        // same first point on every page.
                        if (!latlngs.isEmpty()) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latlngs.get(0))
                                    .title(getString(R.string.start));
                            aMap.addMarker(markerOptions);
                        }
                        drawMapLine(latlngs);
                        // Asking for the next page only after this one is handled keeps the
                        // requests sequential.
                        handler.sendEmptyMessage(MESSAGE_CAR_PATH);
                    }
                } else {
                    latlngs.clear();
                    Log.d(TAG, "mGoogleApiClient>>END" + " offset:" + offset);
                    // offset was already raised before this callback ran, so a value of 200 means
                    // the very first request answered END and there is no path to show.
                    if (offset == 200) {
                        ToastUtils.showToast(getString(R.string.no_car_path));
                    }
                }
            }
        });
        // Runs right after the asynchronous request is queued, before its response arrives.
        offset += 200;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_map);
        mMapView = findViewById(R.id.mymap);
        ImageButton back = findViewById(R.id.back_icon_settings);
        // The MapView needs its own onCreate before getMap is used.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        initPermissions();
        url = getIntent().getStringExtra("url");
        // Polling starts here whether or not the permission screen was launched.
        handler.sendEmptyMessage(MESSAGE_CAR_PATH);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Each call adds a new polyline for the whole list rather than replacing the previous one. It
     * then centres the camera on the first point and sets zoom level 16; with an empty list only
     * the zoom changes.
     */
    public void drawMapLine(ArrayList<LatLng> points) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(points);
        polylineOptions.width(20);
        polylineOptions.color(getResources().getColor(R.color.mainapp_color));
        aMap.addPolyline(polylineOptions);
        if (points.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(points.get(0)));
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
    }

    private void initPermissions() {
        // Runtime permissions apply from API 23, so below that nothing is checked.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsChecker checker = new PermissionsChecker(this);
            if (checker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            }
        }
    }

    private void startPermissionsActivity() {
        PermissionseActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result 1: permissions denied, result 0: permissions granted
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        } else if (requestCode == REQUEST_CODE && resultCode == 0) {
            Log.d(TAG, "onActivityResult>>");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        mMapView.onDestroy();
        if (null != handler) {
            // Passing null removes every pending message, so no page request starts after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
