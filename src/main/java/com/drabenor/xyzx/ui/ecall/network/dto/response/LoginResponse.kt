/*
 * Login response that Gson deserializes into a token plus the user's phone, phone code, picture,
 * username and uuid.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.response

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("user")
    val user: User
) {
    /**
     * Only picture is declared nullable, so the response may omit it or send it as null.
     */
    data class User(
        @SerializedName("phone")
        val phone: String,
        @SerializedName("phoneCode")
        val phoneCode: String,
        @SerializedName("picture")
        val picture: String?,
        @SerializedName("username")
        val username: String,
        @SerializedName("uuid")
        val uuid: String
    )
}
