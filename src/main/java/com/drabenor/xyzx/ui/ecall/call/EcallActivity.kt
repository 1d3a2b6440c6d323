/*
 * Shows an emergency-call screen with three sections filled from the network: the user's service
 * info, the most recent rescue record and the latest trip drawn on a fixed map. Each resume starts
 * three UI coroutines. Each one fetches its data and switches its section between a content group
 * and an empty group. The MapView is passed the activity's create, resume, pause and destroy calls
 * so the map SDK can manage it. Tapping the header opens the modify screen. The "more" links and
 * the content groups open history or detail screens.
 */
package com.drabenor.xyzx.ui.ecall.call

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.asyncIO
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.extension.loadUrl
import com.drabenor.xyzx.ui.ecall.extension.replaceT
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDate2
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDateTime2
import com.drabenor.xyzx.ui.ecall.model.Trip
import com.drabenor.xyzx.ui.ecall.module.trip.TripDetailActivity
import com.drabenor.xyzx.ui.ecall.module.trip.TripHistoryActivity
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.EcallInfoStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.store.VehicleStore
import com.drabenor.xyzx.ui.ecall.util.MapUtil

import kotlinx.android.synthetic.main.activity_ecall.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.threeten.bp.Duration

class EcallActivity : BaseActivity() {


    /**
     * All map gestures and zoom controls are turned off, so the map acts as a still preview of the
     * trip. The saved state is passed to MapView.onCreate as the map SDK expects.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecall)
        initView()
        findViewById<MapView>(R.id.mapView)?.apply {
            onCreate(savedInstanceState)
            map.uiSettings.run {
                isZoomControlsEnabled = false
                isZoomGesturesEnabled = false
                isScrollGesturesEnabled = false
                isRotateGesturesEnabled = false
                isTiltGesturesEnabled = false
            }
        }
    }

    /**
     * Data is reloaded on every resume, so coming back from the modify or history screens shows
     * fresh values. The three loaders are separate launches with no order between them.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView)?.onResume()
        insertEcallInfo()
        insertRescue()
        insertTrip()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView)?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView)?.onDestroy()
    }

    /**
     * One click handler is shared by the more icon, name, phone and avatar, so any of them opens
     * the modify screen.
     */
    private fun initView() {
        backIv.singleClick { finish() }
        val gotoEcallModify = { _: View ->
            startActivity<EcallModifyActivity>()
            Unit
        }
        moreIv.singleClick(gotoEcallModify)
        nameTv.singleClick(gotoEcallModify)
        phoneTv.singleClick(gotoEcallModify)
        avatarIv.singleClick(gotoEcallModify)

        moreRescueTv.singleClick {
            startActivity<RescueHistoryActivity>()
        }
        moreTripTv.singleClick {
            startActivity<TripHistoryActivity>()
        }
    }

    /**
     * The avatar loads from the stored picture URL before the request starts. When the info call
     * gives null, the name, phone and date views keep their earlier text and nothing is saved to
     * EcallInfoStore.
     */
    private fun insertEcallInfo() = launchUI {
        avatarIv.loadUrl(UserStore.picture)
        HttpService
            .getEcallInfoFlow(UserStore.uuid)
            ?.let {
                serviceDurationTv.text = "${it.endDate}"
                nameTv.text = it.name
                phoneTv.text = it.mobile
                EcallInfoStore.saveFromEcallInfo(it)
            }
    }

    /**
     * Only the first item of the rescue list is shown. A null result or an empty list goes to the
     * also branch, which hides the content and the "more" link and shows the empty group.
     */
    private fun insertRescue() = launchUI {
        val rescue = HttpService
            .getRescueList(
                VehicleStore.vehicle.vehicleId!!
            )
            .wait(ErrorLevel.TOAST)
            ?.firstOrNull()
        rescue?.apply {
            rescueContentGroup.visibility = View.VISIBLE
            rescueEmptyGroup.visibility = View.GONE
            moreRescueTv.visibility = View.VISIBLE

            // A disposedAt that can't be parsed shows an empty string rather than the text "null".
            rescueTimeTv.text = disposedAt.takeLocalDateTime2()?.toString()?.replaceT() ?: ""
            rescueStatusTv.text = content
            // Inside apply, this is the rescue, so externalCaseId comes from it, while
            // this@EcallActivity supplies the context.
            rescueContentGroup.singleClick { _ ->
                RescueDetailActivity.start(this@EcallActivity, externalCaseId)
            }
        } ?: also {
            rescueContentGroup.visibility = View.GONE
            rescueEmptyGroup.visibility = View.VISIBLE
            moreRescueTv.visibility = View.GONE
        }
    }

    private fun insertTrip() = launchUI {
        // The reply is checked by its success flag and its data. A failed request and a reply with
        // no data both reach the else branch, which hides every trip view and shows the empty
        // group.
        val reply = HttpService.getLatestTrip(DeviceStore.device.deviceId).await()
        if (reply.success && reply.data != null) {
            mapView.visibility = View.VISIBLE
            tripContentGroup.visibility = View.VISIBLE
            tripLocationTv.visibility = View.VISIBLE
            tripTimeDurationTv.visibility = View.VISIBLE
            tripEmptyGroup.visibility = View.GONE
            moreTripTv.visibility = View.VISIBLE
            tripTimeTv.visibility = View.VISIBLE

            val trip = reply.data!!
            tripScoreTv.text = trip.tripScore
            tripTurnTv.text = "${trip.suddenTurningCount}"
            tripSpeedupTv.text = "${trip.suddenAccelerationCount}"
            tripSlowdownTv.text = "${trip.suddenBrakeCount}"
            val startTime = trip.timeTripBegin.takeLocalDateTime2()
            val endTime = trip.timeTripEnd.takeLocalDateTime2()
            // The duration line is set only when both times parse; otherwise it keeps its earlier
            // text. For example, a begin of 08:05 and an end of 08:47 give "08:05-08:47" and 42
            // minutes, since toMinutes drops any leftover seconds.
            if (startTime != null && endTime != null) {
                val time = "${startTime.toLocalTime()}-${endTime.toLocalTime()}"
                val tripTime = Duration.between(startTime, endTime).toMinutes()
                tripTimeDurationTv.text = getString(R.string.trip_time_template, tripTime, time)
            }
            tripTimeTv.text = "${trip.timeTripBegin.takeLocalDate2()}"

            tripContentGroup.singleClick {
                TripDetailActivity.start(
                    this@EcallActivity,
                    trip.tripId,
                    trip.tripScore,
                    trip.timeTripBegin,
                    trip.timeTripEnd
                )
            }
            // The last track point, converted to GCJ-02, is taken as the trip's end place. An
            // empty track skips both the drawing and the address lookup, so tripLocationTv keeps
            // its earlier text.
            trip.trackDetail.lastOrNull()?.wgs84ToGcj02()?.also { endPoint ->
                insertTrackToMap(trip.trackDetail)
                // Reverse geocoding runs through asyncIO, and its formatted address is awaited
                // back on the UI coroutine before being shown.
                tripLocationTv.text = asyncIO {
                    MapUtil.getAddressFromLocate(
                        this@EcallActivity,
                        endPoint.lat,
                        endPoint.lng
                    ).formatAddress
                }.await()
            }
        } else {
            mapView.visibility = View.GONE
            tripContentGroup.visibility = View.GONE
            tripLocationTv.visibility = View.GONE
            tripTimeDurationTv.visibility = View.GONE
            tripEmptyGroup.visibility = View.VISIBLE
            moreTripTv.visibility = View.GONE
            tripTimeTv.visibility = View.GONE
        }
    }

    /**
     * The map is cleared first so that repeated resumes don't stack polylines and markers. Points
     * are converted from WGS-84 to GCJ-02, the system AMap draws in. The list must not be empty,
     * since first() and last() throw on an empty list; insertTrip calls this only after lastOrNull
     * found a point.
     */
    fun insertTrackToMap(list: List<Trip.TrackDetail>) {
        mapView.map.clear()
        val points = list
            .map { it.wgs84ToGcj02() }
            .map { LatLng(it.lat, it.lng) }
        val options = PolylineOptions()
            .addAll(points)
            .width(13.0F)
            .color(Color.argb(255, 64, 229, 139))
            .useGradient(true)
        mapView.map.apply {
            addPolyline(options)
            addMarker(
                MarkerOptions()
                    .position(points.first())
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.marker_start
                            )
                        )
                    )
                    .anchor(0.5F, 0.5F)
            )
            addMarker(
                MarkerOptions()
                    .position(points.last())
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.marker_end
                            )
                        )
                    )
                    .anchor(0.5F, 0.5F)
            )
        }
        zoomMapToAdjustTrack(points)
    }

    /**
     * Builds bounds that include every point, then jumps the camera with no animation so the whole
     * track fits. The padding is 30dp on the left and right and 50dp on the top and bottom.
     */
    private fun zoomMapToAdjustTrack(points: List<LatLng>) {
        LatLngBounds
            .builder()
            .run {
                points.forEach { this.include(it) }
                build()
            }
            .run {
                mapView.map.moveCamera(
                    CameraUpdateFactory.newLatLngBoundsRect(
                        this,
                        dip(30),
                        dip(30),
                        dip(50),
                        dip(50)
                    )
                )
            }
    }


}
