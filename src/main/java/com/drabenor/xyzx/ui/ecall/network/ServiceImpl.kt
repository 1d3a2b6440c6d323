/*
 * Builds the single DaldatecApi instance once, when the object is first accessed. It uses an
 * OkHttp client with 20-second connect, write and read timeouts, adds the auth header interceptor
 * and then the logger, and sets up Gson conversion and a coroutine call adapter so interface
 * methods can return Deferred.
 */
package com.drabenor.xyzx.ui.ecall.network

import com.google.gson.GsonBuilder
import com.drabenor.xyzx.net.incepter.LoggerInterceptor
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory as CoroutinesCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ServiceImpl {
    private const val BASE_URL = "https://app.backend.example"
    private const val DEFAULT_CONNECT_TIMEOUT: Long = 20
    private const val DEFAULT_WRITE_TIMEOUT: Long = 20
    private const val DEFAULT_READ_TIMEOUT: Long = 20

    val daldatecApi: DaldatecApi = let {
        val httpClient = OkHttpClient.Builder().apply {
            connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
            readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            // Application interceptors run in the order they were added, so the logger sees
            // requests that already carry the auth headers.
            addInterceptor(AuthInterceptor)
            addInterceptor(LoggerInterceptor("小语"))
        }.build()

        val gson = GsonBuilder().create()

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(CoroutinesCallAdapterFactory())
            .build()
            .create(DaldatecApi::class.java)
    }
}
