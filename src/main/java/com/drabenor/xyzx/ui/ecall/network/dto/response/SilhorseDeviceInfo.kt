/*
 * Holds one device record that Gson builds from a JSON response, with each property bound to its
 * snake_case key through @SerializedName.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.response

import com.google.gson.annotations.SerializedName

/**
 * The time fields stay as raw strings and are not parsed into dates, while batch_id, index and
 * major_minor must be JSON numbers that fit in an Int.
 */
data class SilhorseDeviceInfo(
    @SerializedName("batch_id") val batchId: Int,
    @SerializedName("create_time") val createTime: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("first_bind_user_time") val firstBindUserTime: String,
    @SerializedName("first_bind_vehicle_time") val firstBindVehicleTime: String,
    @SerializedName("hw_id") val hwId: String,
    @SerializedName("index") val index: Int,
    @SerializedName("last_bind_user_time") val lastBindUserTime: String,
    @SerializedName("last_bind_vehicle_time") val lastBindVehicleTime: String,
    @SerializedName("major_minor") val majorMinor: Int,
    @SerializedName("sn") val sn: String,
    @SerializedName("vehicle_id") val vehicleId: String
)
