/*
 * Wraps three callback-based OCR SDK calls so coroutines can await them. Each call creates a
 * CompletableDeferred, passes a listener that completes it, and returns it at once. Success
 * completes it with the SDK result, and an error is logged and completes it with null rather than
 * with an exception, so callers test await() for null instead of catching.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.content.Context

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import timber.log.Timber

/**
 * Must finish with a non-null token before the recognize calls are used.
 */
fun OCR.initAccessTokenWithAkSk(context: Context, ak: String, sk: String): Deferred<AccessToken?> {

    val deferred = CompletableDeferred<AccessToken?>()
    initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {

        override fun onResult(result: AccessToken?) {
            deferred.complete(result)
        }

        override fun onError(error: OCRError?) {
            Timber.i("baidu ocr init with ak sk error: $error")
            deferred.complete(null)
        }
    }, context, ak, sk)
    return deferred
}

fun OCR.recognizeIDCard(params: IDCardParams): Deferred<IDCardResult?> {

    val deferred = CompletableDeferred<IDCardResult?>()

    recognizeIDCard(params, object : OnResultListener<IDCardResult> {

        override fun onResult(result: IDCardResult?) {
            Timber.i("OCR result: $result")
            deferred.complete(result)
        }

        override fun onError(error: OCRError?) {
            Timber.i("OCR error: $error")
            deferred.complete(null)
        }
    })

    return deferred
}


/**
 * Sends the request through the SDK's vehicle-license recognizer.
 */
fun OCR.recognizeDriveCard(params: OcrRequestParams): Deferred<OcrResponseResult?> {
    val deferred = CompletableDeferred<OcrResponseResult?>()

    recognizeVehicleLicense(params, object :OnResultListener<OcrResponseResult> {

        override fun onResult(result: OcrResponseResult?) {
            deferred.complete(result)
        }

        override fun onError(error: OCRError?) {
            Timber.i( "OCR error: $error")
            deferred.complete(null)
        }
    })


    return deferred
}
