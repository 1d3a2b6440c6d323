/*
 * Holds the user's e-call details as separate Preference-backed strings, plus a Long activation
 * time. saveFromEcallInfo copies five EcallInfo fields in one call, while deviceId, plateNum, vin,
 * driveLicenceFilePath and activateTime are each set on their own.
 */
package com.drabenor.xyzx.ui.ecall.store

import com.drabenor.xyzx.App
import com.drabenor.xyzx.ui.ecall.model.EcallInfo

object EcallInfoStore {

    private val context = App.instance

    /**
     * Overwrites the VIP and contact fields only, so the device and vehicle fields keep their
     * earlier values.
     */
    fun saveFromEcallInfo(ecallInfo: EcallInfo) {
        vipName = ecallInfo.name
        vipPhone = ecallInfo.mobile
        contactName = ecallInfo.emergencyContactPerson
        contactPhone = ecallInfo.emergencyContactPhone
        // Only the relation is null-checked here, and a null becomes an empty string.
        contactRelationship = ecallInfo.emergencyContactRelation ?: ""
    }

    // VIP 姓名
    var vipName by Preference(context, "vipName", "")

    // VIP 手机号
    var vipPhone by Preference(context, "vipPhone", "")

    // 联系人姓名
    var contactName by Preference(context, "contactName", "")

    // 联系人手机号
    var contactPhone by Preference(context, "contactPhone", "")

    // 联系人关系
    var contactRelationship by Preference(context, "contactRelationship", "")

    // 设备ID
    var deviceId by Preference(context, "deviceId", "")

    // 车牌号
    var plateNum by Preference(context, "plateNum", "")

    // 车架号
    var vin by Preference(context, "vin", "")

    // 驾驶证文件路径
    var driveLicenceFilePath by Preference(context, "driveLicenceFilePath", "")

    // 设备激活时间
    var activateTime by Preference(context, "activateTime", 0L)
}
