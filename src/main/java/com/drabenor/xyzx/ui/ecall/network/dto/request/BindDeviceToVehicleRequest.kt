/*
 * Holds sn and two ids; Gson writes hwId and vehicleId under keys hw_id and vehicle_id.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

import com.google.gson.annotations.SerializedName

data class BindDeviceToVehicleRequest(
    val sn: String,
    @SerializedName("hw_id") val hwId: String,
    @SerializedName("vehicle_id") val vehicleId: String
)
