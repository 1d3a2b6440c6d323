/*
 * Holds a trip track that Gson reads from JSON, using the keys given by SerializedName: the
 * sampled route points, the driving-event points and the trip id. Both nested point types can
 * return a copy with their WGS84 coordinates converted to GCJ-02 through CoordinateUtils. Event
 * points also map their numeric type code to an icon, a map marker and a name string, and the trip
 * counts its events of three codes.
 */
package com.drabenor.xyzx.ui.ecall.model

import com.google.gson.annotations.SerializedName
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.util.CoordinateUtils
import com.drabenor.xyzx.ui.ecall.util.LonLat

data class TripTrack(
    /** (WGS84) 行程经过的所有点 */
    @SerializedName("points_detail") val pointsDetail: List<PointsDetail>,
    /** 行程中的危险驾驶行为点 */
    @SerializedName("simple_behavior") val simpleBehavior: List<SimpleBehavior>,
    /** 行程ID */
    @SerializedName("trip_id") val tripId: String,
) {
    data class PointsDetail(
        /** 海拔 */
        @SerializedName("altitude") val altitude: Double,
        /** 方向 */
        @SerializedName("direction") val direction: Double,
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double,
        /** 时间戳 */
        @SerializedName("sample_time") val sampleTime: String,
        /** 速度 */
        @SerializedName("speed") val speed: Int,
    ) {
        /**
         * Returns a new point with every other field kept. LonLat takes longitude first, so lng
         * goes in first and converted.lon is written back to lng.
         */
        fun wgs84ToGcj02(): PointsDetail {
            val converted = CoordinateUtils.Wgs84ToGcj02(LonLat(lng, lat))
            return copy(lat = converted.lat, lng = converted.lon)
        }
    }

    data class SimpleBehavior(
        /** 海拔 */
        @SerializedName("altitude") val altitude: Double?,
        @SerializedName("lat") val lat: Double?,
        @SerializedName("lng") val lng: Double?,
        @SerializedName("time") val time: String,
        @SerializedName("speed") val speed: Double,
        @SerializedName("type") val type: Int,
        @SerializedName("address") val address: String?,
    ) {
        /** 事件类型对应的图标 */
        val typeSrc: Int
            get() = when (type) {
                // Codes 1, 2, 4 and 8 are driving events. Codes 101 and 102 share one start icon,
                // and any other code falls back to the launcher icon.
                1 -> R.drawable.trip_event_crash
                2 -> R.drawable.trip_event_speedup
                4 -> R.drawable.trip_event_speeddown
                8 -> R.drawable.trip_event_turn
                101, 102 -> R.drawable.trip_event_start
                else -> R.mipmap.ic_launcher
            }

        /** 地图上覆盖物的图标 */
        val markerSrc: Int?
            get() = when (type) {
                // Crash code 1 has no marker here, so it gives null, as unknown codes do.
                2 -> R.drawable.marker_yellow
                4 -> R.drawable.marker_purple
                8 -> R.drawable.marker_red
                101 -> R.drawable.marker_start
                102 -> R.drawable.marker_end
                else -> null
            }

        /**
         * Gives the string resource for the event name; unknown codes map to R.string.error.
         */
        val typeStr: Int
            get() = when (type) {
                1 -> R.string.crash
                2 -> R.string.sharp_speedup
                4 -> R.string.sharp_slowdown
                8 -> R.string.sharp_turn
                101 -> R.string.start
                102 -> R.string.end
                else -> R.string.error
            }

        fun isStartOrEnd() = type == 101 || type == 102

        companion object {
            /**
             * Start and end events are built with null altitude and address, speed 0.0, and type
             * 101 or 102, which isStartOrEnd recognises.
             */
            fun newStartEvent(lat: Double, lng: Double, time: String) =
                SimpleBehavior(null, lat, lng, time, 0.0, 101, null)

            fun newEndEvent(lat: Double, lng: Double, time: String) =
                SimpleBehavior(null, lat, lng, time, 0.0, 102, null)
        }

        /**
         * True when either coordinate is missing; wgs84ToGcj02 returns such events unchanged.
         */
        fun invalid() = lng == null || lat == null

        fun wgs84ToGcj02(): SimpleBehavior {
            if (lng == null || lat == null) return this
            val converted = CoordinateUtils.Wgs84ToGcj02(LonLat(lng, lat))
            return copy(lat = converted.lat, lng = converted.lon)
        }
    }

    /**
     * Each count scans the whole list on every call. Crashes (code 1) and the start and end
     * markers are never counted.
     */
    val sharpTurnCount get() = simpleBehavior.count { it.type == 8 }
    val sharpSpeedupCount get() = simpleBehavior.count { it.type == 2 }
    val sharpSlowdownCount get() = simpleBehavior.count { it.type == 4 }
}
