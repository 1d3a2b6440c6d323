/*
 * Response model that Gson fills from an OCR result, holding a log id, a result count and a
 * words_result object.
 */
package com.drabenor.xyzx.ui.ecall.network.dto.response

import com.google.gson.annotations.SerializedName

data class DriveCardOcrResponse(
    @SerializedName("log_id")
    val logId: Long,
    @SerializedName("words_result")
    val wordsResult: WordsResult,
    @SerializedName("words_result_num")
    val wordsResultNum: Int
) {
    /**
     * Holds four recognized fields, keyed in JSON by Chinese labels, and each one maps to a Data
     * holding its text under words.
     */
    data class WordsResult(
        @SerializedName("发动机号码")
        val engine: Data,
        @SerializedName("号牌号码")
        val plate: Data,
        @SerializedName("注册日期")
        val date: Data,
        @SerializedName("车辆识别代号")
        val vin: Data
    ) {
        data class Data(
            @SerializedName("words")
            val words: String
        )
    }
}
