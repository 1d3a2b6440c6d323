/*
 * Finds the device's last known position and shows it on the main fragment's map together with a
 * street address. The e-call flag in DeviceStore picks one of two HTTP requests, and the result is
 * kept in the fragment's deviceLocation map under the device id. The WGS-84 point is converted to
 * GCJ-02 before the marker and camera are placed. The address is then looked up on an IO
 * coroutine. This must be called from a coroutine while the fragment's view exists.
 */
package com.drabenor.xyzx.ui.ecall.module.main.fragment

import com.drabenor.xyzx.ui.ecall.util.LonLat
import com.drabenor.xyzx.ui.ecall.util.MapUtil
import android.graphics.BitmapFactory
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.asyncIO
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.network.dto.request.CreateNoEcallLocationRequest
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.util.CoordinateUtils
import com.drabenor.xyzx.utils.L

/**
 * Latitude goes before longitude in this call, the reverse of the LonLat constructor.
 */
internal suspend fun MainFragment.insertDeviceLocationAddress(lonlat: LonLat) =
    MapUtil.getAddressFromLocate(requireContext(), lonlat.lat, lonlat.lon)

internal suspend fun MainFragment.insertDeviceLocationBlock() {
    L.e("MainFragment", "insertDeviceLocation")
    val deviceId = DeviceStore.device.deviceId
    if (DeviceStore.device.ecall) {
        deviceLocation = HttpService.getDeviceLocation(deviceId).wait(ErrorLevel.TOAST)
        L.er("MainFragment", "ecall设备, deviceLocation= $deviceLocation")
    } else {
        val locationObject = JsonObject()
        val loc = HttpService.getNoEcallDeviceLocation(CreateNoEcallLocationRequest(UserStore.uuid)).wait(ErrorLevel.TOAST)
        // When the service answers "wait:nodata", nothing is parsed and deviceLocation is left as
        // it was.
        if ("wait:nodata" != loc["location"]) {
            // the second and third fields hold longitude and latitude
            loc["location"]?.split(":")?.also {
                // For example, "a:116.39:39.91" becomes lng "116.39" and lat "39.91". Any other
                // field count is skipped.
                if (it.size == 3) {
                    locationObject.addProperty("lng", it[1])
                    locationObject.addProperty("lat", it[2])
                    deviceLocation = mapOf(deviceId to locationObject)
                }
            }
        }
        L.er("MainFragment", "非ecall设备, deviceLocation= $deviceLocation")
    }
    // Without an entry for this device id, the map group stays in its current state and no marker
    // is drawn.
    val deviceLocationObject = deviceLocation?.get(deviceId) ?: return
    requireView().findViewById<LinearLayout>(R.id.mapGroup).visibility = View.VISIBLE
    val location = LonLat(deviceLocationObject["lng"].asDouble, deviceLocationObject["lat"].asDouble)
    // The map places markers in GCJ-02, so the raw WGS-84 values would be drawn offset from the
    // real spot.
    val locationGcj02 = CoordinateUtils.Wgs84ToGcj02(location)

    val mapView = requireView().findViewById<TextureMapView>(R.id.mapView)
    // Clearing first means repeated calls leave exactly one marker on the map.
    mapView.map.clear()
    // The anchor (0.5, 1) puts the pin's bottom center on the position.
    mapView.map.addMarker(
        MarkerOptions()
            .position(LatLng(locationGcj02.lat, locationGcj02.lon))
            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.resources, R.mipmap.icon_position)))
            .anchor(0.5F, 1.0F)
    )
    // The camera uses zoom 16, tilt 0 and bearing 30 around the same converted point.
    mapView.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(locationGcj02.lat, locationGcj02.lon), 16F, 0F, 30F)))

    // The lookup runs on IO and is awaited, so the address text is set only after the marker is
    // already shown.
    val address = asyncIO { insertDeviceLocationAddress(locationGcj02) }.await()
    requireView().findViewById<TextView>(R.id.locationDetailTv).text = address.formatAddress
}

/**
 * The support fragment of this build has no requireView(); the view must exist here.
 */
internal fun MainFragment.requireView(): View = view!!
