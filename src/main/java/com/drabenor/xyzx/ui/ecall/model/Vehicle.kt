/*
 * Holds one vehicle record as Gson reads it from JSON, with each property tied to a snake_case key
 * through its SerializedName annotation.
 */
package com.drabenor.xyzx.ui.ecall.model

import com.google.gson.annotations.SerializedName

/**
 * Only vehicleId and default are nullable, so only those two values are typed to allow a missing
 * or null entry; distances, mileage and times are kept as strings and must be parsed before any
 * arithmetic.
 */
data class Vehicle(
    @SerializedName("channel_id") val channelId: Int,
    @SerializedName("create_time") val createTime: String,
    @SerializedName("custom_dist_sum") val customDistSum: String,
    @SerializedName("first_bind_user_time") val firstBindUserTime: String,
    @SerializedName("last_bind_user_time") val lastBindUserTime: String,
    @SerializedName("model_id") val modelId: String,
    @SerializedName("plate_num") val plateNum: String,
    @SerializedName("qood_mileage") val qoodMileage: String,
    @SerializedName("total_dist_sum") val totalDistSum: String,
    @SerializedName("update_time") val updateTime: String,
    @SerializedName("vehicle_id") val vehicleId: String?,
    @SerializedName("vin") val vin: String,
    @SerializedName("is_default") val default: Boolean?
)
