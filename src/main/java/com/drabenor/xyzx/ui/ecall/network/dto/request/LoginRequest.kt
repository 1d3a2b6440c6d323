package com.drabenor.xyzx.ui.ecall.network.dto.request

// 登录请求参数
data class LoginRequest(
    val account: String,
    val pwd: String
)
