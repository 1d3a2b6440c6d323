/*
 * Maps an ecall record from JSON with Gson: person, emergency contact, device, vehicle and service
 * period. Nested Device, Service and Vehicle classes mirror nested JSON objects. Computed
 * properties turn the service's raw date strings into LocalDate values through takeLocalDate.
 */
package com.drabenor.xyzx.ui.ecall.model

import com.google.gson.annotations.SerializedName
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDate
import org.threeten.bp.LocalDate

/**
 * Fields typed Any take whatever JSON shape Gson finds there, such as a string, number, map or
 * list.
 */
data class EcallInfo(
    @SerializedName("age")
    val age: String,
    @SerializedName("certificate_number")
    val certificateNumber: Any,
    @SerializedName("certificate_type")
    val certificateType: Any,
    @SerializedName("city")
    val city: Any,
    @SerializedName("device")
    val device: Device,
    @SerializedName("emergency_contact_phone")
    val emergencyContactPhone: String,
    @SerializedName("emergency_contact_person")
    val emergencyContactPerson: String,
    @SerializedName("emergency_contact")
    val emergencyContactRelation: String?,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("nationality")
    val nationality: Any,
    @SerializedName("province")
    val province: Any,
    @SerializedName("remark")
    val remark: Any,
    @SerializedName("services")
    val services: Service,
    @SerializedName("vehicle")
    val vehicle: Vehicle
) {
    /**
     * Always reports the service as running.
     */
    val isEcallRunning: Boolean?
        get() = true

    /**
     * Recomputed from the begin_at string on every access, with no caching.
     */
    val beginDate: LocalDate?
        get() = services.x120.beginAt.takeLocalDate()

    /**
     * Same conversion as beginDate, but for end_at.
     */
    val endDate: LocalDate?
        get() = services.x120.endAt.takeLocalDate()

    data class Device(
        @SerializedName("sn")
        val sn: String
    )

    /**
     * The JSON key is the numeric string "120", which cannot be a Kotlin identifier, so the
     * property is named x120.
     */
    data class Service(
        @SerializedName("120")
        val x120: X120
    ) {
        data class X120(
            @SerializedName("begin_at")
            val beginAt: String,
            @SerializedName("description")
            val description: String?,
            @SerializedName("end_at")
            val endAt: String
        )
    }

    data class Vehicle(
        @SerializedName("id")
        val id: String,
        @SerializedName("plate_num")
        val plateNum: String
    )
}
