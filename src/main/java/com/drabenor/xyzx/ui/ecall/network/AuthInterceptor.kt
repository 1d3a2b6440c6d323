/*
 * Adds headers to every outgoing request: the stored user token as Authorization, plus fixed
 * AppSource and platform values, while keeping the original method, body and other headers.
 */
package com.drabenor.xyzx.ui.ecall.network

import com.drabenor.xyzx.ui.ecall.store.UserStore
import okhttp3.Interceptor
import okhttp3.Response

internal object AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // header() replaces any same-named value copied by headers(), so these three values always
        // win over the caller's.
        val request = original.newBuilder()
            .headers(original.headers())
            .header("Authorization", UserStore.token)
            .header("AppSource","xyzx")
            .header("platform","android")
            .method(original.method(), original.body())
            .build()

        return chain.proceed(request)
    }
}
