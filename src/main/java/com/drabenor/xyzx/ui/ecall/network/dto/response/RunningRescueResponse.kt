/*
 * Gson fills caseId from the JSON key "case_id" when parsing this response.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.response

import com.google.gson.annotations.SerializedName

data class RunningRescueResponse(
    @SerializedName("case_id")
    val caseId: String
)
