/*
 * Keeps the current device in memory and in shared preferences.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.content.Context

import com.drabenor.xyzx.constant.Constant
import com.drabenor.xyzx.ui.ecall.model.Device
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.utils.JsonUtils
import com.drabenor.xyzx.utils.SpUtils

/**
 * Updates the in-memory DeviceStore first, then stores the device as JSON under the device-info
 * key.
 */
fun SpUtils.saveGlobalDevice(context: Context, device: Device) {
    DeviceStore.device = device
    SpUtils.getInstance().saveValue(
        context,
        Constant.SHAREDPREFRENCE_DEVICEINFO,
        JsonUtils.objectToString(device)
    )
}

/**
 * Clears memory and overwrites the stored JSON with an empty string, so readers must treat an
 * empty value as no device.
 */
fun SpUtils.clearGlobalDevice(context: Context) {
    DeviceStore.clear()
    SpUtils.getInstance().saveValue(context, Constant.SHAREDPREFRENCE_DEVICEINFO, "")
}
