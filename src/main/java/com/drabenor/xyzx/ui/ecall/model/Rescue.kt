/*
 * Holds one after-sales rescue record read from JSON through Gson field names, and builds a
 * one-line summary from four of its fields.
 */
package com.drabenor.xyzx.ui.ecall.model

import com.google.gson.annotations.SerializedName

/**
 * 售后求援
 */
data class Rescue(
    /**
     * 取消原因
     */
    @SerializedName("canceled_reason")
    val canceledReason: String?,
    /**
     *  记录时间
     */
    @SerializedName("disposed_at")
    val disposedAt: String,
    /**
     * 工单号
     */
    @SerializedName("external_case_id")
    val externalCaseId: String,
    /**
     * 唯一标志
     */
    @SerializedName("id")
    val id: String,
    /**
     * 接单状态
     */
    @SerializedName("receipt_status")
    val receiptStatus: String,
    /**
     * 备注
     */
    @SerializedName("remark")
    val remark: String?,
    /**
     * 服务类型
     */
    @SerializedName("service_content")
    val serviceContent: String
){
    /**
     * Recomputed on each read, keeping the order status, service type, cancel reason, remark and
     * dropping null or blank values.
     */
    val content: String
        get() {
            //["接单状态","服务类型","取消原因","备注"]
            val arr = listOf(receiptStatus,serviceContent,canceledReason,remark)
                .filter { !it.isNullOrBlank() }
            // Joined with a bare comma, so "A", "B", null, " " gives "A,B".
            return arr.joinToString(",")
        }
}
