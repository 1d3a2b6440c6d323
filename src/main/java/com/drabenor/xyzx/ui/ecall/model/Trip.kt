/*
 * Holds one trip record that Gson fills from snake_case JSON keys through the SerializedName
 * annotations. It carries summary figures, start and end descriptions, and a list of TrackDetail
 * samples. The derived mileageDesc turns the stored metres into a display string. Each TrackDetail
 * can produce a copy with its position run through CoordinateUtils.Wgs84ToGcj02.
 */
package com.drabenor.xyzx.ui.ecall.model

import com.google.gson.annotations.SerializedName
import com.drabenor.xyzx.ui.ecall.util.CoordinateUtils
import com.drabenor.xyzx.ui.ecall.util.LonLat

/**
 * 行程
 */
data class Trip (
    /**
     * 综合油耗
     */
    @SerializedName("average_fuel_economy")
    val averageFuelEconomy: Double,
    /**
     * 平均速度
     */
    @SerializedName("average_speed")
    val averageSpeed: Int,
    @SerializedName("fuel_fee")
    val fuelFee: Double,
    /**
     * 是否是GPS行程
     */
    @SerializedName("gps_only")
    val gpsOnly: Boolean,
    /**
     * 最高速度
     */
    @SerializedName("highest_speed")
    val highestSpeed: Int,
    /**
     * 里程（米）
     */
    @SerializedName("mileage")
    val mileage: Int,
    /**
     * 行程是否仍在进行中
     */
    @SerializedName("pending")
    val pending: Boolean,
    /**
     * 开始位置描述
     */
    @SerializedName("point_trip_begin")
    val pointTripBegin: String,
    /**
     * 结束位置描述
     */
    @SerializedName("point_trip_end")
    val pointTripEnd: String,
    /**
     * 速度条的url
     */
    @SerializedName("speed_bar_url")
    val speedBarUrl: String,
    /**
     * 急加速次数
     */
    @SerializedName("sudden_acceleration_count")
    val suddenAccelerationCount: Int,
    /**
     * 急刹车次数
     */
    @SerializedName("sudden_brake_count")
    val suddenBrakeCount: Int,
    /**
     * 急转弯次数
     */
    @SerializedName("sudden_turning_count")
    val suddenTurningCount: Int,
    /**
     * 开始时间
     */
    @SerializedName("time_trip_begin")
    val timeTripBegin: String,
    /**
     * 结束时间
     */
    @SerializedName("time_trip_end")
    val timeTripEnd: String,
    @SerializedName("total_fuel_economy")
    val totalFuelEconomy: Double,
    @SerializedName("track")
    val track: List<String>,
    @SerializedName("track_detail")
    val trackDetail: List<TrackDetail>,
    /**
     * 行程编号
     */
    @SerializedName("trip_id")
    val tripId: String,
    /**
     * 行程分数
     */
    @SerializedName("trip_score")
    val tripScore: String
) {
    /**
     * Recomputed on every read. Metres are divided as a Float and rounded to one decimal, so 12345
     * gives "12.3km" and 0 gives "0.0km". String.format uses the default locale, so the decimal
     * separator can vary.
     */
    val mileageDesc: String get() {
        return String.format("%.1fkm", mileage / 1000F)
    }

    /**
     * One sampled point along the trip, with position, altitude, heading, speed and sample time.
     */
    data class TrackDetail (
        /**
         * 海拔
         */
        @SerializedName("altitude")
        val altitude: Double,
        /**
         * 方向角
         */
        @SerializedName("direction")
        val direction: Double,
        /**
         * 纬度
         */
        @SerializedName("lat")
        val lat: Double,
        /**
         * 经度
         */
        @SerializedName("lng")
        val lng: Double,
        /**
         * 时间
         */
        @SerializedName("sample_time")
        val sampleTime: String,
        /**
         * 时速
         */
        @SerializedName("speed")
        val speed: Int
    ) {
        /**
         * Returns a new TrackDetail and leaves this one unchanged; only lat and lng are replaced,
         * and altitude, direction, time and speed are carried over.
         */
        fun wgs84ToGcj02 (): TrackDetail {
            // LonLat takes longitude first, so lng is passed before lat.
            val gcj02 = CoordinateUtils.Wgs84ToGcj02(LonLat(lng, lat))
            // The result's lon field maps back to lng.
            return this.copy(lat = gcj02.lat, lng = gcj02.lon)
        }
    }
}
