/*
 * Holds one trip's summary as read from a JSON response, with Gson matching each snake_case key to
 * its property through the SerializedName annotation. Times, trip points and the speed bar URL
 * stay as raw strings, and only mileage gets a derived display form.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.response

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality, hashing and copy cover only the constructor properties, so the
 * derived mileageKM string never affects them. mileageKM divides by the float 1000f, which keeps
 * the fraction that integer division would drop: mileage 12345 gives 12.345, shown as "12.3".
 * String.format follows the default locale, so the decimal separator may be a comma.
 */
data class TripInfoResponse(
    @SerializedName("acceleration_count")
    val accelerationCount: Int,
    @SerializedName("average_fuel_economy")
    val averageFuelEconomy: Double,
    @SerializedName("average_speed")
    val averageSpeed: Int,
    @SerializedName("device_total_fuel_economy")
    val deviceTotalFuelEconomy: Double,
    @SerializedName("device_total_fuel_economy_ltft")
    val deviceTotalFuelEconomyLtft: Int,
    @SerializedName("device_total_fuel_economy_map")
    val deviceTotalFuelEconomyMap: Int,
    @SerializedName("device_total_fuel_economy_map_ltft")
    val deviceTotalFuelEconomyMapLtft: Int,
    @SerializedName("driving_duration")
    val drivingDuration: Int,
    @SerializedName("fuel_fee")
    val fuelFee: Double,
    @SerializedName("gps_only")
    val gpsOnly: Boolean,
    @SerializedName("highest_speed")
    val highestSpeed: Int,
    @SerializedName("mileage")
    val mileage: Int,
    @SerializedName("overspeed_count")
    val overspeedCount: Int,
    @SerializedName("pending")
    val pending: Boolean,
    @SerializedName("point_trip_begin")
    val pointTripBegin: String,
    @SerializedName("point_trip_end")
    val pointTripEnd: String,
    @SerializedName("speed_bar_url")
    val speedBarUrl: String,
    @SerializedName("startstop_count")
    val startstopCount: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("time_added")
    val timeAdded: String,
    @SerializedName("time_modified")
    val timeModified: String,
    @SerializedName("time_trip_begin")
    val timeTripBegin: String,
    @SerializedName("time_trip_end")
    val timeTripEnd: String,
    @SerializedName("total_fuel_economy")
    val totalFuelEconomy: Double,
    @SerializedName("trafficfines_count")
    val trafficfinesCount: Int,
    @SerializedName("trip_duration")
    val tripDuration: Int,
    @SerializedName("trip_id")
    val tripId: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("vehicle_id")
    val vehicleId: String
) {
    // Mileage divided by 1000, formatted with one decimal place.
    val mileageKM : String get() = String.format("%.1f", mileage/1000f)
}
