/*
 * Request body that Gson serializes with snake_case keys, pairing a contact's name, phone and
 * relation with the user's phone, name, external id and vehicle id.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

import com.google.gson.annotations.SerializedName

/**
 * All seven fields are non-null Strings, so each key carries a value.
 */
data class UpdateEcallInfoReqeust(
    @SerializedName("contact_name")
    val contactName: String,
    @SerializedName("contact_phone")
    val contactPhone: String,
    @SerializedName("contact_relation")
    val contactRelation: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("user_id_external")
    val userIdExternal: String,
    @SerializedName("user_name")
    val userName: String,
    @SerializedName("vehicle_id")
    val vehicleId: String
)
