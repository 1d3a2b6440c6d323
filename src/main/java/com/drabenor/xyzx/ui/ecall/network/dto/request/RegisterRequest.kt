/*
 * Four non-null strings, Serializable so instances can go through Java object serialization.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.request

import java.io.Serializable

data class RegisterRequest(
    val phone: String,
    val pwd: String,
    val authcode: String,
    val phoneCode: String
): Serializable
