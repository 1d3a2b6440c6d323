/*
 * Wraps every API reply as a data payload plus an error code and message; three computed flags
 * sort the code into categories.
 */
package com.drabenor.xyzx.ui.ecall.network

data class DaldatecResponse<out T>(val data: T,
                                     val errorCode: Int,
                                     val errorMsg: String) {
    val success
        get() = errorCode == 1000 || errorCode == 1610

    val unauthorized
        get() = errorCode == 1106 || errorCode == 1105

    val noNetwork
        get() = errorCode == 1439
}
