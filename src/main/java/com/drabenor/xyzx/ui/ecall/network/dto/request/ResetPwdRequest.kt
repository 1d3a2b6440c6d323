package com.drabenor.xyzx.ui.ecall.network.dto.request

import java.io.Serializable

/**
 * 忘记密码重设密码
 * @param phone  手机号
 */
data class ResetPwdRequest(
    val phone: String,
    val pwd: String,
    val authcode: String
): Serializable
