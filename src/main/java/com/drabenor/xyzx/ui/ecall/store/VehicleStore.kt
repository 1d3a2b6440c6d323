/*
 * Stores the current vehicle as one JSON string in the ecall preferences. Gson converts it on
 * every read and every write.
 */
package com.drabenor.xyzx.ui.ecall.store

import com.google.gson.Gson
import com.drabenor.xyzx.App
import com.drabenor.xyzx.ui.ecall.model.Vehicle

object VehicleStore {

    private val context = App.instance

    /**
     * 当前车辆；未保存时 "{}" 解析为各字段为空的 Vehicle
     */
    var vehicle: Vehicle
        get() = Gson().fromJson(vehicleString, Vehicle::class.java)
        set(value) {
            vehicleString = Gson().toJson(value)
        }

    // 清除车辆信息
    fun clear() {
        // Resets to the same empty object the default holds, so the next read gives a Vehicle with
        // empty fields.
        vehicleString = "{}"
    }

    // 车辆（JSON）
    private var vehicleString by Preference(context, "vehicle", "{}")
}
