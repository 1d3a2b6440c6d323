/*
 * Keeps one Device as a JSON string in a Preference-backed property, and converts it with Gson on
 * every read and write.
 */
package com.drabenor.xyzx.ui.ecall.store

import com.google.gson.Gson
import com.drabenor.xyzx.App
import com.drabenor.xyzx.ui.ecall.model.Device

object DeviceStore {

    private val context = App.instance

    var device: Device
        get() = Gson().fromJson(deviceString, Device::class.java)
        // 保存设备
        set(value) {
            deviceString = Gson().toJson(value)
        }

    // 清除设备信息
    fun clear() {
        // Writing an empty JSON object keeps the getter parseable after a clear.
        deviceString = "{}"
    }

    // 设备（JSON）
    private var deviceString by Preference(context, "device", "{}")
}
