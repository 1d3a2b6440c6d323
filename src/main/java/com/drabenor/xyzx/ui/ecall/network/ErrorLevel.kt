/*
 * Selects what wait() does with a failure message before throwing: log it, toast it, or nothing.
 */
package com.drabenor.xyzx.ui.ecall.network

enum class ErrorLevel {
    LOG, TOAST, NULL,
}
