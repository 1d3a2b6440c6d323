/*
 * Gson request body for a vehicle's verify flag; url lacks @SerializedName, so its JSON key is
 * url.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

import com.google.gson.annotations.SerializedName

data class VerifyVehicleRequest(
    @SerializedName("vehicle_id")
    val vehicleId: String,
    @SerializedName("is_verify")
    val verify: Boolean,
    val url: String
)
