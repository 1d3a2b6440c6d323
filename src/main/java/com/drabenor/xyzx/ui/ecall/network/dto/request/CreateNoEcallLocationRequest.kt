/*
 * Wraps a single uuid string; the data class gives value equality.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

data class CreateNoEcallLocationRequest(
    val uuid: String
)
