/*
 * Opens the activation screen directly, with a device and a phone already placed in the stores. It
 * fills the text fields and checks that activating is refused with a toast naming the first thing
 * still missing. The licence photo goes through the camera screen, which reads the picture path
 * from a system property and its recognised words from a text file beside the picture. The result
 * is then handed back, and the form fills in the plate and the VIN.
 */
package com.drabenor.xyzx.ui.ecall

import android.app.Activity
import android.view.View
import com.baidu.ocr.ui.camera.CameraActivity
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.call.EcallActivateActivity
import com.drabenor.xyzx.ui.ecall.model.Device
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.ui.BasicInfoInputView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The activation form: what the licence photo's words fill in, and what activating asks for first. */
@RunWith(RobolectricTestRunner::class)
class EcallActivateFormTest {

    @Test
    fun licenceWordsFillPlateAndVinAndActivationAsksForWhatIsMissing() {
        // The form reads both stores when it is set up, which is why the phone and device fields
        // already hold these values below.
        DeviceStore.device = Gson().fromJson("{\"deviceId\":\"D100\"}", Device::class.java)
        UserStore.phone = "13912345678"
        val activity = Robolectric.buildActivity(EcallActivateActivity::class.java).setup().get()
        fun field(id: Int) = activity.findViewById<BasicInfoInputView>(id)
        fun activate(): String {
            Thread.sleep(600) // singleClick drops a second click within 500 ms
            activity.findViewById<View>(R.id.activateBtn).performClick()
            Backend.settle(500)
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("13912345678", field(R.id.vipPhoneBii).getText())
        assertEquals("D100", field(R.id.deviceIdBii).getText())
        field(R.id.vipNameBii).setText("Li Lei")
        field(R.id.contactNameBii).setText("Han Meimei")
        field(R.id.contactPhoneBii).setText("13812345678")
        field(R.id.plateBii).setText("typed")
        field(R.id.vinBii).setText("typed")
        // Typed plate and VIN values do not count: without a licence photo, the first refusal asks
        // for one.
        assertEquals(activity.getString(R.string.you_should_take_photo_of_drive_licence_front), activate())

        // the service reads the licence's plate, not its VIN
        val picture = File.createTempFile("licence", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The text file beside the picture holds the recognised words, one key=value per line; the
        // VIN key is left empty here.
        File("$picture.txt").writeText("号牌号码=京A12345\n车辆识别代号=\n", Charsets.UTF_8)
        System.setProperty("ocr.camera.picture", picture.path)
        activity.findViewById<View>(R.id.cameraIv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.uploadBtn).performClick()
        Backend.settle(500)
        val shot = shadowOf(activity).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shot.intent).setup().get()
        System.clearProperty("ocr.camera.picture")
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // The camera finished with RESULT_OK, so the same result is delivered to the form as if
        // the camera had returned it.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null)
        Backend.settle(500)

        assertEquals("京A12345", field(R.id.plateBii).getText())
        assertEquals("", field(R.id.vinBii).getText())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.failedLicenceGroup).visibility)
        // With the photo now in place, the empty VIN is the next thing the form asks for.
        assertEquals(activity.getString(R.string.vin_hint), activate())
    }
}
