/*
 * Keeps the signed-in user's id, token, phone and picture in the ecall preferences through
 * Preference delegates, each with an empty string as its default. saveFromLogin fills all four
 * from a login answer.
 */
package com.drabenor.xyzx.ui.ecall.store

import com.drabenor.xyzx.App
import com.drabenor.xyzx.ui.ecall.extension.base64Decode
import com.drabenor.xyzx.ui.ecall.network.dto.response.LoginResponse

object UserStore {

    private val context = App.instance

    /**
     * 登录后保存用户；头像地址以 base64 下发，解码后保存，与上传头像后保存的一致
     */
    fun saveFromLogin(loginResponse: LoginResponse) {
        token = loginResponse.token
        uuid = loginResponse.user.uuid
        phone = loginResponse.user.phone
        // A null picture is stored as an empty string. Otherwise the decoded text is stored.
        picture = loginResponse.user.picture?.base64Decode() ?: ""
    }

    // 用户ID
    var uuid by Preference(context, "uuid", "")

    // 登录令牌
    var token by Preference(context, "token", "")

    // 手机号
    var phone by Preference(context, "phone", "")

    // 头像地址
    var picture by Preference(context, "picture", "")
}
