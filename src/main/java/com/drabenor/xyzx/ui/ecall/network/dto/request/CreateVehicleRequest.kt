/*
 * Holds four vehicle fields; Gson writes userId as user_id_external, modelId as model_id, plateNum
 * as plate_num, and vin unchanged.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

import com.google.gson.annotations.SerializedName

data class CreateVehicleRequest(
    @SerializedName("user_id_external") val userId: String,
    @SerializedName("model_id") val modelId: String,
    @SerializedName("plate_num") val plateNum: String,
    val vin: String
)
