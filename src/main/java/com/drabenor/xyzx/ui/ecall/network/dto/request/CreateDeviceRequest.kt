/*
 * Immutable pair of uuid and scanData, with value-based equals and copy.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

data class CreateDeviceRequest(
    val uuid: String,
    val scanData: String
)
