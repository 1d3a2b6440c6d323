/*
 * Wraps one uuid string; instances compare equal by that value.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

data class GetDeviceInfoRequest(
    val uuid: String
)
