/*
 * Unwraps an awaited response. On success it returns the data; on unauthorized codes it logs the
 * user out and throws. Otherwise it throws with the server message, first logging or toasting it
 * as ErrorLevel selects.
 */
@file:JvmName("DaldatecResponseKt")

package com.drabenor.xyzx.ui.ecall.network

import com.drabenor.xyzx.App
import kotlinx.coroutines.Deferred
import timber.log.Timber

suspend fun <T> Deferred<DaldatecResponse<T>>.wait(errorLevel: ErrorLevel = ErrorLevel.NULL): T {
    val result = await()
    if (result.success) {
        return result.data
    } else if (result.unauthorized) {
        App.logout()
        throw Exception(result.errorMsg)
    } else {
        when (errorLevel) {
            ErrorLevel.LOG -> {
                Timber.i(result.errorMsg)
                throw Exception(result.errorMsg)
            }
            ErrorLevel.TOAST -> {
                App.toast(result.errorMsg)
                throw Exception(result.errorMsg)
            }
            ErrorLevel.NULL -> {
                throw Exception(result.errorMsg)
            }
        }
    }
}
