/*
 * Collects eCall activation details, lets the user photograph the front of a driving licence, runs
 * licence recognition on that photo to fill the plate and VIN fields, and then validates and
 * submits the form. takePhoto starts the camera screen and suspends on the shared completable
 * until onActivityResult completes it. It then sets driveLicenceFile and hands off to getOcrInfo,
 * which drives the licence area through the empty, scanning, failed and success states. activate
 * needs every input to be valid and a photo to exist; after the request returns it copies the
 * values into EcallInfoStore and opens the result screen.
 */
package com.drabenor.xyzx.ui.ecall.call

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.util.FileUtil
import com.google.gson.Gson
import com.drabenor.xyzx.App
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.extension.initAccessTokenWithAkSk
import com.drabenor.xyzx.ui.ecall.extension.loadFile
import com.drabenor.xyzx.ui.ecall.extension.recognizeDriveCard
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.network.dto.response.DriveCardOcrResponse
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.EcallInfoStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.ui.BasicInfoInputView
import com.drabenor.xyzx.ui.ecall.ui.DriveLicenceDialog

import java.io.File

import kotlinx.coroutines.CompletableDeferred

import org.jetbrains.anko.startActivity

class EcallActivateActivity : BaseActivity() {

    companion object {
        /**
         * Used both for the path handed to the camera and for reading the photo back, so both
         * calls to FileUtil.getSaveFile resolve to the same file.
         */
        const val FILE_DRIVE_CARD = "driveCard"
    }

    /**
     * Set only when the camera returns RESULT_OK and reset to null on any other result; activate
     * refuses to submit while this is null.
     */
    private var driveLicenceFile: File? = null
    /**
     * Assigned only after an access token is obtained, so initOcr can test isInitialized and skip
     * a second token request for later photos.
     */
    lateinit var ocr: OCR
    // Completed by onActivityResult: Unit when the photo was taken, null otherwise
    private var completable: CompletableDeferred<Unit?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_ecall_activate)
        initView()
    }

    /**
     * The request code is not checked, so any returned result completes whatever deferred is
     * pending; completing one that is already finished or cancelled has no effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            completable?.complete(Unit)
        } else {
            completable?.complete(null)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backIv).singleClick {
            finish()
        }
        findViewById<ImageView>(R.id.cameraIv).singleClick {
            confirmTakePhoto()
        }
        findViewById<ImageView>(R.id.driveLicenceCloseIv).singleClick {
            // Cancelling makes the await in takePhoto throw, so that coroutine stops before
            // getOcrInfo runs; the licence area is then reset to the empty group.
            completable?.cancel()
            switchToDefault()
        }
        findViewById<TextView>(R.id.reScanTv).singleClick {
            takePhoto()
        }
        findViewById<Button>(R.id.activateBtn).singleClick {
            activate()
        }
        findViewById<ImageView>(R.id.driveLicenceIv).singleClick {
            takePhoto()
        }

        // Prefills the known phone and device id; activate still validates them like the other
        // fields.
        findViewById<BasicInfoInputView>(R.id.vipPhoneBii).setText(UserStore.phone)
        findViewById<BasicInfoInputView>(R.id.deviceIdBii).setText(DeviceStore.device.deviceId)
    }

    private fun confirmTakePhoto() {
        DriveLicenceDialog(this) {
            takePhoto()
        }.show()
    }

    /**
     * A fresh deferred is created before the camera starts, so onActivityResult completes the one
     * this coroutine is about to await.
     */
    private fun takePhoto() = launchUI(withLoading = true) {
        completable = CompletableDeferred()
        val intent = Intent(this@EcallActivateActivity, CameraActivity::class.java)

        val file = FileUtil.getSaveFile(application, FILE_DRIVE_CARD)
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, file.absolutePath)
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL)
        startActivityForResult(intent, 101)

        // The result is Unit on RESULT_OK and null otherwise. For example, backing out of the
        // camera gives null, so driveLicenceFile becomes null and getOcrInfo shows the empty
        // group.
        driveLicenceFile = if (completable?.await() != null) {
            FileUtil.getSaveFile(application, FILE_DRIVE_CARD)
        } else {
            null
        }

        // getOcrInfo launches its own coroutine, so this call returns without waiting for
        // recognition.
        getOcrInfo()
    }

    /**
     * Returns the cached instance, or null when no access token comes back; a failed attempt
     * leaves ocr uninitialised, so the next photo tries again.
     */
    private suspend fun initOcr(): OCR? {
        if (::ocr.isInitialized) {
            return ocr
        }

        val tempOcr = OCR.getInstance(this)

        val token = tempOcr.initAccessTokenWithAkSk(this,
            "YOUR_BAIDU_OCR_API_KEY",
            "YOUR_BAIDU_OCR_SECRET_KEY")
            .await()

        return if (token?.accessToken != null) {
            ocr = tempOcr
            ocr
        } else {
            null
        }
    }

    /**
     * With no photo it shows the empty group. Otherwise it loads the thumbnail and tries to get an
     * OCR instance, showing the failed group if that yields null. It then runs recognition and
     * shows the success or failed state depending on whether a result arrives.
     */
    private fun getOcrInfo() = launchUI {
        val file = driveLicenceFile
        if (file == null) {
            switchToDefault()
            return@launchUI
        }

        findViewById<ImageView>(R.id.driveLicenceIv).loadFile(file)
        val ocr = initOcr()

        if (ocr == null) {
            switchToFail()
            return@launchUI
        }

        // Inside run the receiver is the request params, so imageFile is set on them before they
        // are passed to recognizeDriveCard, which returns a deferred result.
        val ocrDeferred = OcrRequestParams().run {
            imageFile = driveLicenceFile
            ocr.recognizeDriveCard(this)
        }

        // The scanning group is shown only once recognition has started, and stays up while the
        // result is awaited.
        switchToLoading()
        val ocrResult = ocrDeferred.await()

        if (ocrResult == null) {
            switchToFail()
        } else {
            switchToSuccess(ocrResult)
        }
    }

    /**
     * Hides all three status groups, parses the raw JSON of the result into DriveCardOcrResponse
     * and copies the recognised plate and VIN words into their input fields.
     */
    private fun switchToSuccess(ocrResult: OcrResponseResult) {
        findViewById<RelativeLayout>(R.id.emptyLicenceGroup).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.scanningLicenceGroup).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.failedLicenceGroup).visibility = View.GONE

        val response = Gson().fromJson(ocrResult.jsonRes, DriveCardOcrResponse::class.java)
        val result = response.wordsResult

        findViewById<BasicInfoInputView>(R.id.plateBii).setText(result.plate.words)
        findViewById<BasicInfoInputView>(R.id.vinBii).setText(result.vin.words)
    }

    private fun switchToDefault() {
        findViewById<RelativeLayout>(R.id.emptyLicenceGroup).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.scanningLicenceGroup).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.failedLicenceGroup).visibility = View.GONE
    }

    private fun switchToFail() {
        findViewById<RelativeLayout>(R.id.emptyLicenceGroup).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.scanningLicenceGroup).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.failedLicenceGroup).visibility = View.VISIBLE
    }

    private fun switchToLoading() {
        findViewById<RelativeLayout>(R.id.emptyLicenceGroup).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.scanningLicenceGroup).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.failedLicenceGroup).visibility = View.GONE
    }

    /**
     * Fields are checked in list order and only the first invalid one is reported. For example, if
     * contact phone and VIN are both invalid, only the contact phone tip is shown.
     */
    private fun activate() = launchUI(withLoading = true) {
        listOf(findViewById<BasicInfoInputView>(R.id.vipNameBii),
            findViewById<BasicInfoInputView>(R.id.vipPhoneBii),
            findViewById<BasicInfoInputView>(R.id.contactNameBii),
            findViewById<BasicInfoInputView>(R.id.contactPhoneBii),
            findViewById<BasicInfoInputView>(R.id.deviceIdBii),
            findViewById<BasicInfoInputView>(R.id.plateBii),
            findViewById<BasicInfoInputView>(R.id.vinBii))
            .filter { !it.isValid() }
            .let {
                if (it.isNotEmpty()) {
                    App.toast(it.first().getErrorTip())
                    return@launchUI
                }
            }

        // A photo is required even when the plate and VIN were typed by hand.
        if (driveLicenceFile == null) {
            App.toast(getString(R.string.you_should_take_photo_of_drive_licence_front))
            return@launchUI
        }
        // The device phone comes from DeviceStore rather than from an input field.
        HttpService.activateEcall(UserStore.uuid,
            findViewById<BasicInfoInputView>(R.id.vipNameBii).getText(),
            findViewById<BasicInfoInputView>(R.id.vipPhoneBii).getText(),
            findViewById<BasicInfoInputView>(R.id.contactNameBii).getText(),
            findViewById<BasicInfoInputView>(R.id.contactPhoneBii).getText(),
            findViewById<BasicInfoInputView>(R.id.deviceIdBii).getText(),
            DeviceStore.device.devicePhone,
            findViewById<BasicInfoInputView>(R.id.plateBii).getText(),
            findViewById<BasicInfoInputView>(R.id.vinBii).getText()).wait(ErrorLevel.TOAST)

        // The store is written only after the request has returned, reading the same field values
        // that were sent.
        EcallInfoStore.run {
            vipName = findViewById<BasicInfoInputView>(R.id.vipNameBii).getText()
            vipPhone = findViewById<BasicInfoInputView>(R.id.vipPhoneBii).getText()
            contactName = findViewById<BasicInfoInputView>(R.id.contactNameBii).getText()
            contactPhone = findViewById<BasicInfoInputView>(R.id.contactPhoneBii).getText()
            deviceId = findViewById<BasicInfoInputView>(R.id.deviceIdBii).getText()
            plateNum = findViewById<BasicInfoInputView>(R.id.plateBii).getText()
            vin = findViewById<BasicInfoInputView>(R.id.vinBii).getText()
            // driveLicenceFile was checked for null above, so orEmpty only guards the type here.
            driveLicenceFilePath = driveLicenceFile?.absolutePath.orEmpty()
            activateTime = System.currentTimeMillis()
        }

        // finish removes this screen, so going back from the result screen does not return to the
        // form.
        startActivity<EcallActivateResultActivity>()
        finish()
    }

    override fun isKeyboardAutoDismissEvent(event: MotionEvent) = false
}
