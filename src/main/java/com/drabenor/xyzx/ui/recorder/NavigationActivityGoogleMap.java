/*
 * Lets the user pick a destination on a Google map, by tapping it or choosing a place in the
 * Places autocomplete fragment, and sends its address and coordinates to the server through WXApi.
 * Setup needs both the asynchronously delivered GoogleMap and a connected GoogleApiClient, so
 * setUpMap is called from onMapReady, onConnected and the permission results, and returns early
 * until the map exists and fine location is granted. setUpMap marks the last known position with
 * the send button hidden; taps and place picks go through the same showMarkerAt with the button
 * shown.
 */
package com.drabenor.xyzx.ui.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.LoadingDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivityGoogleMap extends EmptyBaseActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private static final String TAG = "NavigationActivityGoogleMap";
    /**
     * Request code shared by the permission request in setUpMap and the checks in
     * onRequestPermissionsResult and onActivityResult.
     */
    private final int LOCATION_PERMISSION_REQUEST_CODE = 17;
    private GoogleMap mMap;
    private TextView navigation_btn, help_btn;
    /**
     * mLatLng and mAddress hold the destination the send button posts; showMarkerAt sets both
     * together.
     */
    private LatLng mLatLng;
    private LocationRequest mLocationRequest;
    private LoadingDialog dialog;
    private GoogleApiClient mGoogleApiClient;
    private ImageButton back_icon;
    private Location newLocation;
    private FieldSelector fieldSelector;
    private String mAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A SecurityException thrown anywhere in setup closes the screen and shows the Google
        // services error toast.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_navigation_google_map);
            initView();
            createLocationRequest();
            initMapAndPlaces();
        } catch (SecurityException e) {
            finish();
            ToastUtils.showToast(getString(R.string.error_gms));
        }

    }

    private void initView() {
        back_icon = findViewById(R.id.back_icon);
        navigation_btn = findViewById(R.id.navigation_btn);
        help_btn = findViewById(R.id.help_btn);

        back_icon.setOnClickListener(this);
        navigation_btn.setOnClickListener(this);
        help_btn.setOnClickListener(this);
    }

    private void initMapAndPlaces() {
        L.e(TAG, "initMapAndPlaces");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then mMap is null, which setUpMap checks.
        mapFragment.getMapAsync(this);
        // 创建GoogleApiClient
        if (mGoogleApiClient == null) {
            // The client only adds LocationServices; it is connected in onStart, and its
            // onConnected callback drives setUpMap.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        Places.createClient(this);
        fieldSelector = new FieldSelector(null, null);
        setupAutocompleteSupportFragment();
    }

    private void setupAutocompleteSupportFragment() {
        // The fragment is asked for the fields returned by fieldSelector.getAllFields; the
        // selection listener below reads only the coordinates.
        AutocompleteSupportFragment fragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        fragment.setPlaceFields(getPlaceFields());
        fragment.setOnPlaceSelectedListener(getPlaceSelectionListener());
    }

    private List<Place.Field> getPlaceFields() {
        return fieldSelector.getAllFields();
    }

    @NonNull
    private PlaceSelectionListener getPlaceSelectionListener() {
        return new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                LatLng ll = place.getLatLng();
                if(ll != null){
                    Log.e("TAG", "经纬度=" + ll.latitude + ":" + ll.longitude);
                }
                // A picked place is handled like a map tap: showMarkerAt runs with isClick true,
                // so the send button appears.
                showMarkerAt(ll, true);
            }

            @Override
            public void onError(Status status) {
                Log.e("TAG", "经纬度获取失败");
            }
        };
    }

    /**
     * Resolves the address synchronously, stores address and position for the send button, and
     * shows the button only for user choices. mMap.clear removes every marker and shape before the
     * new marker is added, and the camera then animates to the point at zoom 14.
     */
    protected void showMarkerAt(LatLng latLng, boolean isClick) {
        MarkerOptions options = new MarkerOptions().position(latLng);
        String address = getAddress(latLng);
        mAddress = address;
        mLatLng = latLng;
        if (isClick) {
            navigation_btn.setVisibility(View.VISIBLE);
        } else {
            navigation_btn.setVisibility(View.GONE);
        }
        options.title(address);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_dw)));
        mMap.clear();
        mMap.addMarker(options);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
    }

    /**
     * 根据坐标点获取详细地址信息
     */
    private String getAddress(LatLng latLng) {
        // Asks the Geocoder for one result and joins its address lines with newlines, e.g. lines A
        // and B give "A\nB". No result or an IOException returns the empty string, which the send
        // button then rejects with the no-address toast.
        Geocoder geocoder = new Geocoder(this);
        String addressText = "";
        List<Address> addressList = null;
        try {
            addressList = geocoder
                    .getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                // getMaxAddressLineIndex is the last valid index, hence <=; when it is -1 the loop
                // does not run.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i == 0) {
                        addressText += address.getAddressLine(i);
                    } else {
                        addressText += "\n" + address.getAddressLine(i);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return addressText;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which calls setUpMap.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 断开连接
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        // If the client connected before the map arrived, the setUpMap from onConnected returned
        // on the null map, so setup runs here instead.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            setUpMap();
        }
    }

    /**
     * 创建定位请求并设置参数
     */
    protected void createLocationRequest() {
        L.e(TAG, "createLocationRequest");
        mLocationRequest = new LocationRequest();
        // 设置定位间歇时间为10秒
        mLocationRequest.setInterval(10000);
        //设置最快更新间隔，如果其他的应用也在用定位服务，那么更新频率将很快，否则会很慢。
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void setUpMap() {
        // Called from several callbacks; does nothing until onMapReady has set mMap.
        if (mMap == null) {
            return;
        }
        //动态申请权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            return;
        }
        mMap.setMyLocationEnabled(true);
        // The last known location is used only when the fused provider reports location as
        // available; it gets a marker with the send button hidden until the user taps or picks a
        // place.
        LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient);
        if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
            newLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (newLocation != null) {
                LatLng latLngs = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                showMarkerAt(latLngs, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs setup again when a result with the location request code comes back as RESULT_OK.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                setUpMap();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries setup only when the first permission was granted and the client is already
        // connected; if it is not yet connected, onConnected will run setUpMap.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            setUpMap();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        setUpMap();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour, which shows the info window
        // with the address title and moves the camera to the marker.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Each tap on the map picks a new destination and shows the send button.
        showMarkerAt(latLng, true);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.navigation_btn:
                // Sends only when a non-empty address was resolved; the request carries the value
                // from getuuid, the address, then longitude before latitude, and the dialog is
                // closed on both error and response.
                if (!TextUtils.isEmpty(mAddress)) {
                    dialog = new LoadingDialog(
                            NavigationActivityGoogleMap.this,
                            getResources().getString(R.string.sending));
                    dialog.show();
                    WXApi.getInstance().Navigation(getuuid(), mAddress, mLatLng.longitude, mLatLng.latitude, new StringCallBack() {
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
                                // Only errorCode 1000 counts as success and closes the screen; any
                                // other code shows the failure toast.
                                if (errorCode == 1000) {
                                    ToastUtils.showToast(getResources().getString(R.string.send_success));
                                    finish();
                                } else {
                                    ToastUtils.showToast(getResources().getString(R.string.send_fail));
                                }
                            } catch (JSONException e) {
                                // A response that is not JSON or lacks errorCode only prints the
                                // stack trace; no toast is shown.
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.no_addresstext));
                }
                break;
            case R.id.help_btn:
                intent = new Intent(this, NavigationHelpActivity.class);
                startActivity(intent);
                break;
        }
    }
}
