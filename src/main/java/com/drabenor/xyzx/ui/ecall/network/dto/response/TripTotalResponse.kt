/*
 * Gson maps a trip-summary JSON object onto these fields, with each @SerializedName giving the
 * snake_case key for its camelCase property.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.response

import com.google.gson.annotations.SerializedName

data class TripTotalResponse(
    @SerializedName("avg_score")
    val avgScore: Double,
    @SerializedName("emergency_brake")
    val emergencyBrake: Int,
    @SerializedName("rapid_acceleration")
    val rapidAcceleration: Int,
    @SerializedName("rapid_deceleration")
    val rapidDeceleration: Int,
    @SerializedName("sharp_turning")
    val sharpTurning: Int,
    @SerializedName("total_mileage")
    val totalMileage: Double
)
