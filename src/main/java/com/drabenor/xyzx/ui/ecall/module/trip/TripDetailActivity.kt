/*
 * Shows the detail of one trip: the route drawn on a map with markers for driving events, counts
 * of sharp turns, speed-ups and slow-downs with proportional bars, and a list of events. The start
 * and end rows of that list get their addresses looked up in the background. start() puts the trip
 * id, score and times into the intent, and the activity reads them lazily. onCreate lays out the
 * title and sliding cover, sets up the map, then launches getTripDetail, which fills the summary,
 * route, list and markers in that order. Map clearing happens in insertPoints, so the markers must
 * be added after it.
 */
package com.drabenor.xyzx.ui.ecall.module.trip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.geocoder.RegeocodeAddress
import com.daldatec.ecall.module.trip.SlideManager
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.RecyclerAdapter
import com.drabenor.xyzx.ui.ecall.base.asyncIO
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.extension.dateFormat
import com.drabenor.xyzx.ui.ecall.extension.timeFormat
import com.drabenor.xyzx.ui.ecall.model.TripTrack
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.network.dto.response.TripInfoResponse
import com.drabenor.xyzx.ui.ecall.util.MapUtil
import java.util.concurrent.CancellationException
import kotlinx.android.synthetic.main.activity_trip_detail.*
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class TripDetailActivity : BaseActivity() {
    companion object {
        private const val TRIP_ID_KEY = "tripId"
        private const val TRIP_SCORE_KEY = "tripScore"
        private const val START_KEY = "start"
        private const val END_KEY = "end"

        /**
         * The context may be null, and then no activity is started. The pair keys must match the
         * ones read by the lazy fields below.
         */
        fun start(
            context: Context?,
            tripId: String,
            tripScore: String,
            tripStartTime: String,
            tripEndTime: String
        ) {
            context?.startActivity<TripDetailActivity>(
                TRIP_ID_KEY to tripId,
                TRIP_SCORE_KEY to tripScore,
                START_KEY to tripStartTime,
                END_KEY to tripEndTime
            )
        }
    }

    /**
     * Each value is read from the launching intent on first use and is null if the caller left it
     * out.
     */
    private val tripId by lazy { intent.getStringExtra(TRIP_ID_KEY) }
    private val tripScore by lazy { intent.getStringExtra(TRIP_SCORE_KEY) }
    private val startTime by lazy { intent.getStringExtra(START_KEY) }
    private val endTime by lazy { intent.getStringExtra(END_KEY) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_detail)
        initView()
        initMap(savedInstanceState)
        getTripDetail()
    }

    override fun onResume() {
        super.onResume()
        // The map view needs the activity lifecycle forwarded to it. On destroy it is torn down
        // before super.onDestroy runs.
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        mapView?.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // The map view must receive onCreate with the saved state before its map is used. Zoom
        // buttons and the rotate and tilt gestures are then switched off.
        mapView?.onCreate(savedInstanceState)
        mapView?.map?.uiSettings?.apply {
            isZoomControlsEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
        }
    }

    /**
     * Built in initCoverGroup. insertPoints reads its stickHeight as the camera's bottom padding
     * and uses 50dp while it is null.
     */
    private var slideManager: SlideManager? = null

    private fun initView() {
        // The title shows the start date followed by the start and end times, joined by a dash.
        titleTv.text = "${startTime.dateFormat()} ${startTime.timeFormat()}-${endTime.timeFormat()}"
        backIv.setOnClickListener { finish() }
        initCoverGroup()
    }

    private fun initCoverGroup() {
        val params = headView.layoutParams as LinearLayout.LayoutParams

        // The bottom of the visible display frame stands for the screen height. For example, a
        // bottom of 1920, a status bar of 60 and a title bar of 144 give a contentMax of 1716. The
        // head view's top margin is then subtracted from that to get topMax.
        val screenHeight = Rect().apply { window.decorView.getWindowVisibleDisplayFrame(this) }.bottom
        val statusBar = resources.getDimensionPixelOffset(R.dimen.statusbar_height)
        val backArrow = titleGroup.layoutParams.height
        val contentMax = screenHeight - statusBar - backArrow

        val topMax = contentMax - params.topMargin
        // stickHeight is everything the head view occupies plus the spacer below it. The events
        // view is sized to the full contentMax.
        val stickHeight = params.topMargin + params.height + params.bottomMargin + spaceView.layoutParams.height

        eventsView.layoutParams = (eventsView.layoutParams as LinearLayout.LayoutParams).apply { height = contentMax }

        // The cover, its background, stickHeight, topMax (passed twice) and the negated
        // stickHeight are handed to the slide manager.
        slideManager = SlideManager(coverGroup, centerBg, stickHeight, topMax, topMax, -stickHeight)
    }

    private fun insertTrip(trip: TripInfoResponse, events: TripTrack) {
        mileageTv.text = getString(R.string.trip_mileage_template, trip.mileageKM)
        scoreTv.text = tripScore
        turnCountTv.text = events.sharpTurnCount.toString()
        speedupCountTv.text = events.sharpSpeedupCount.toString()
        speeddownCountTv.text = events.sharpSlowdownCount.toString()
        turnCountBar.setColors(Color.parseColor("#FE7457"), Color.parseColor("#FF9B67"))
        speedupCountBar.setColors(Color.parseColor("#F9A52B"), Color.parseColor("#FFE380"))
        speeddownCountBar.setColors(Color.parseColor("#7C5DE4"), Color.parseColor("#B79FFF"))
        // Each bar shows its count's share of all events. Counts of 2, 1 and 1 give a total of 4
        // and bars of 0.5, 0.25 and 0.25. The zero branch avoids 0/0, which would produce NaN.
        val eventCount = arrayOf(
            events.sharpTurnCount,
            events.sharpSpeedupCount,
            events.sharpSlowdownCount
        ).sum()
        if (eventCount == 0) {
            turnCountBar.setPercent(0F)
            speedupCountBar.setPercent(0F)
            speeddownCountBar.setPercent(0F)
        } else {
            turnCountBar.setPercent(events.sharpTurnCount / eventCount.toFloat())
            speedupCountBar.setPercent(events.sharpSpeedupCount / eventCount.toFloat())
            speeddownCountBar.setPercent(events.sharpSlowdownCount / eventCount.toFloat())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getTripDetail() = launchUI {
        // Both requests are started before either is awaited, so they run at the same time. The
        // views are filled only once both results are in.
        val tripInfoAsync = HttpService.getTripInfo(tripId)
        val eventAndTrackAsync = HttpService.getTrackOfTrip(tripId)

        val tripInfo = tripInfoAsync.wait(ErrorLevel.TOAST)
        val eventAndTrack = eventAndTrackAsync.wait(ErrorLevel.TOAST)

        // The event list gets synthetic start and end rows built from the track points.
        val events = eventAndTrack.simpleBehavior.addStartAndEndToEvents(eventAndTrack.pointsDetail, tripInfo)

        coverGroup.visibility = View.VISIBLE
        insertTrip(tripInfo, eventAndTrack)
        insertPoints(eventAndTrack.pointsDetail)
        insertEvents(events)
        insertEventsToMap(events)
    }

    private fun insertEvents(events: List<TripTrack.SimpleBehavior>?) {
        // With no events, no adapter is attached at all.
        if (events.isNullOrEmpty()) return
        eventRv.run {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerAdapter<TripTrack.SimpleBehavior?>() {
                override fun createView(parent: ViewGroup, viewType: Int): View {
                    // View type 0 is the header row built in code. Every other row inflates the
                    // event item layout.
                    return if (viewType == 0) {
                        TextView(context).apply {
                            typeface = Typeface.DEFAULT_BOLD
                            text = context.getString(R.string.trip_detail)
                            textSize = 18F
                            setTextColor(resources.getColor(R.color.text_black))
                            setPadding(dip(18), dip(18), dip(18), dip(18))
                        }
                    } else {
                        LayoutInflater.from(context).inflate(R.layout.item_trip_event, parent, false)
                    }
                }

                override fun View.bindView(behavior: TripTrack.SimpleBehavior?, position: Int) {
                    val itemView = this
                    // The null item is the header, which has nothing to bind.
                    behavior ?: return
                    itemView.findViewById<TextView>(R.id.eventTypeTv).text = getString(behavior.typeStr)
                    itemView.findViewById<TextView>(R.id.timeTv).text = behavior.time.timeFormat()
                    itemView.findViewById<ImageView>(R.id.typeIv).setImageResource(behavior.typeSrc)

                    // Position 0 is the header, so position 1 is the first event. Its top
                    // connector is hidden, and the last row's bottom connector is hidden.
                    itemView.findViewById<View>(R.id.topLine).visibility =
                        if (position == 1) View.INVISIBLE else View.VISIBLE
                    itemView.findViewById<View>(R.id.bottomLine).visibility =
                        if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE

                    // Start and end rows look up their address asynchronously and keep the job
                    // under the addressTv tag key. When a recycled view is bound to an ordinary
                    // event, that job and any pending lookup Deferred held in the plain tag are
                    // cancelled. This stops a late address from overwriting the event's own text.
                    if (behavior.isStartOrEnd()) {
                        val addressTv = itemView.findViewById<TextView>(R.id.addressTv)
                        addressTv.setTag(R.id.addressTv, bindLocationTextView(addressTv, behavior.lat, behavior.lng))
                    } else {
                        val addressTv = itemView.findViewById<TextView>(R.id.addressTv)
                        (addressTv.getTag(R.id.addressTv) as? Job)?.cancel()
                        (addressTv.tag as? Deferred<*>)?.cancel(CancellationException("recycler"))
                        addressTv.text = behavior.address ?: ""
                    }
                }

                // Only the leading null entry is a header.
                override fun getItemViewType(position: Int) = if (data[position] == null) 0 else 1
            }.apply {
                // The leading null item is shown as the header row.
                refreshAll(
                    mutableListOf(
                        null as TripTrack.SimpleBehavior?
                    ).apply { addAll(events.map { it.wgs84ToGcj02() }) })
            }
        }
    }

    private fun insertEventsToMap(events: List<TripTrack.SimpleBehavior>?) {
        // Events are converted from WGS-84 to the GCJ-02 coordinates used by the map.
        if (events.isNullOrEmpty()) return
        val map = mapView.map
        // Invalid events are dropped first, which the non-null assertions on lat and lng below
        // depend on. Events without a marker image are skipped. Each marker is centred on its
        // point.
        events.filter { !it.invalid() }
            .map {
                it.wgs84ToGcj02()
            }.map {
                LatLng(it.lat!!, it.lng!!) to it.markerSrc
            }.forEach {
                if (it.second == null) return@forEach
                map.addMarker(
                    MarkerOptions().position(it.first).icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(resources, it.second!!)
                        )
                    )
                        .anchor(0.5f, 0.5f)
                )
            }
    }

    private fun insertPoints(points: List<TripTrack.PointsDetail>?) {
        // Points are converted to GCJ-02 like the events. With no points, the map is left
        // untouched.
        val latLngs =
            points?.map { it.wgs84ToGcj02() }?.map { LatLng(it.lat, it.lng) }.orEmpty()
        if (latLngs.isEmpty()) return
        val polyLine = PolylineOptions()
            .addAll(latLngs)
            .width(13F)
            .color(Color.argb(255, 64, 229, 139))
            .useGradient(true)

        mapView.map.apply {
            // clear() removes everything on the map, including any markers, before the polyline is
            // drawn.
            clear()
            addPolyline(polyLine)
            // The camera fits every point, with 30dp padding on the left and right, 50dp on top,
            // and the cover's stickHeight at the bottom.
            moveCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                    LatLngBounds.builder().apply {
                        latLngs.forEach { include(it) }
                    }.build(),
                    dip(30), dip(30), dip(50), slideManager?.stickHeight ?: dip(50)
                )
            )
        }
    }

    private fun List<TripTrack.SimpleBehavior>?.addStartAndEndToEvents(
        points: List<TripTrack.PointsDetail>?,
        trip: TripInfoResponse
    ): List<TripTrack.SimpleBehavior>? {
        // A null event list stays null. With fewer than two points, the events are returned
        // without start or end rows. Otherwise a start row from the first point goes in front, and
        // an end row from the last point is appended only if the trip is not pending. For example,
        // 3 events and 10 points give 5 rows for a finished trip and 4 for a pending one.
        this ?: return null
        return if (points == null || points.size < 2) {
            this
        } else {
            mutableListOf<TripTrack.SimpleBehavior>().also {
                it.add(points.first().run {
                    TripTrack.SimpleBehavior.newStartEvent(
                        lat,
                        lng,
                        sampleTime
                    )
                })
                it.addAll(this)
                if (!trip.pending) {
                    it.add(points.last().run {
                        TripTrack.SimpleBehavior.newEndEvent(
                            lat,
                            lng,
                            sampleTime
                        )
                    })
                }
            }
        }
    }

    private fun bindLocationTextView(
        textView: TextView,
        latitude: Double?,
        longitude: Double?
    ): Job {
        // Shows a placeholder and cancels any earlier lookup left in the tag. Missing coordinates
        // end with the failure text. Otherwise the new Deferred is stored in the tag so a later
        // bind can cancel it, and the formatted address is shown once it arrives.
        return launchUI {
            textView.text = getString(R.string.getting_address_)
            (textView.tag as? Deferred<*>)?.cancel(CancellationException("recycler"))
            if (latitude == null || longitude == null) {
                textView.text = getString(R.string.getting_address_failed)
                return@launchUI
            }
            val addressDescribe = getAddress(latitude, longitude)
            textView.tag = addressDescribe
            textView.text = addressDescribe.await().formatAddress
        }
    }

    private fun getAddress(latitude: Double, longitude: Double): Deferred<RegeocodeAddress> {
        // The reverse-geocoding lookup runs on the IO dispatcher, and the returned Deferred is
        // awaited by the caller.
        return asyncIO {
            MapUtil.getAddressFromLocate(this@TripDetailActivity, latitude, longitude)
        }
    }
}
