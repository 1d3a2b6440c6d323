/*
 * Lets the user edit a VIP name and phone plus a contact's name, phone and relationship, and
 * change the avatar picture. initView fills the fields from EcallInfoStore and UserStore and wires
 * the cancel, avatar and finish buttons. takePhoto starts CameraActivity and suspends on a
 * CompletableDeferred until onActivityResult completes it, then hands the saved file to
 * uploadAvatar. updateEcall validates four fields, sends the request, and copies the sent values
 * back into EcallInfoStore before closing.
 */
package com.drabenor.xyzx.ui.ecall.call

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.util.FileUtil
import com.drabenor.xyzx.App
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.extension.base64Decode
import com.drabenor.xyzx.ui.ecall.extension.loadFile
import com.drabenor.xyzx.ui.ecall.extension.loadUrl
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.network.dto.request.UpdateEcallInfoReqeust
import com.drabenor.xyzx.ui.ecall.store.EcallInfoStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.store.VehicleStore
import kotlinx.android.synthetic.main.activity_ecall_modify.*
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import java.io.File

class EcallModifyActivity : BaseActivity() {
    /**
     * Replaced with a fresh deferred by each takePhoto call; onActivityResult completes it with
     * Unit or null, and a null value means no photo is uploaded.
     */
    private var completable: CompletableDeferred<Unit?>? = null

    companion object {
        const val FILE_AVATAR = "avatar"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecall_modify)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No request code is checked, so any result completes the pending deferred: RESULT_OK
        // gives Unit, and cancel or any other code gives null.
        if (resultCode == Activity.RESULT_OK) {
            completable?.complete(Unit)
        } else {
            completable?.complete(null)
        }
    }

    private fun initView() {
        cancelTv.singleClick {
            finish()
        }
        avatarIv.singleClick {
            takePhoto()
        }
        finishTv.singleClick {
            updateEcall()
        }
        EcallInfoStore.let {
            vipNameBii.setText(it.vipName)
            vipPhoneBii.setText(it.vipPhone)
            contactNameBii.setText(it.contactName)
            contactPhoneBii.setText(it.contactPhone)
            contactRelationshipBii.setText(it.contactRelationship)
            avatarIv.loadUrl(UserStore.picture)
        }
    }


    // Opens the camera and uploads the saved picture once the result is OK
    private fun takePhoto() =
        launchUI(withLoading = true) {
            completable = CompletableDeferred()
            val intent = Intent(this@EcallModifyActivity, CameraActivity::class.java)
            // The absolute path is passed to the camera as its output location; the same name is
            // looked up again after the result, so both lookups must use FILE_AVATAR.
            val file: File = FileUtil.getSaveFile(application, FILE_AVATAR)
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, file.absolutePath)
            intent.putExtra(
                CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_GENERAL
            )
            startActivityForResult(intent, 101)
            // Suspends until onActivityResult completes the deferred; upload only follows a Unit
            // result, meaning RESULT_OK.
            if (completable?.await() != null) {
                FileUtil.getSaveFile(application, FILE_AVATAR)?.let {
                    uploadAvatar(it)
                }
            }
        }


    private fun uploadAvatar(file: File) = launchUI(withLoading = true) {
        val url = HttpService.uploadImage(file).wait(ErrorLevel.TOAST)
        // The value returned by the upload is base64-decoded before being stored as the user's
        // picture, while the view shows the local file just taken.
        UserStore.picture = url.base64Decode()
        avatarIv.loadFile(file)
    }

    private fun updateEcall() = launchUI {
        val views = arrayOf(
            vipNameBii,
            vipPhoneBii,
            contactNameBii,
            contactPhoneBii
        )
        // Only these four fields are checked, so the relationship field is sent without an isValid
        // check; when several fail, only the first one's error tip is toasted.
        val inValids = views.filter {
            !it.isValid()
        }
        if (inValids.isNotEmpty()) {
            App.toast(inValids.first().getErrorTip())
            return@launchUI
        }
        // The double-bang on vehicleId throws if VehicleStore holds a vehicle without an id.
        val request = UpdateEcallInfoReqeust(
            contactName = contactNameBii.getText(),
            contactPhone = contactPhoneBii.getText(),
            contactRelation = contactRelationshipBii.getText(),
            phone = vipPhoneBii.getText(),
            userName = vipNameBii.getText(),
            vehicleId = VehicleStore.vehicle.vehicleId!!,
            userIdExternal = UserStore.uuid
        )
        HttpService.updateEcallInfo(request).wait(ErrorLevel.TOAST)
        // The store is updated from the request object, so it holds exactly the values that were
        // sent, and only after the update call has returned.
        EcallInfoStore.let {
            it.vipName = request.userName
            it.vipPhone = request.phone
            it.contactName = request.contactName
            it.contactPhone = request.contactPhone
            it.contactRelationship = request.contactRelation
        }
        App.toast(getString(R.string.update_success))
        finish()
    }
}
