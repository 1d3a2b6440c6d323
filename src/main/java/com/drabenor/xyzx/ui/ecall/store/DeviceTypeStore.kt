/*
 * Holds the device type as an Int Preference, defaulting to 0.
 */
package com.drabenor.xyzx.ui.ecall.store

import com.drabenor.xyzx.App

object DeviceTypeStore {

    private val context: App = App.instance

    // 设备类型
    var deviceType by Preference(context, "deviceType", 0)
}
