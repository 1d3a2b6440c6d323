/*
 * Logs a caught exception at error level; the scope receiver is not used.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.util.Log

import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.reportException(e: Exception) {
    Log.e("CoroutineScopeBlock-TAG", e.toString())
}
