/*
 * Follows activation from the home screen for an account with no service: the agreement page, the
 * form, the licence photo read by OCR, the result screen, and then a fresh home screen that finds
 * the saved service. activateRequests counts log lines that mention the activate path, so it can
 * show that a refused click sent nothing. The test relies on EcallFlow's helpers to wait for each
 * screen and to run the camera screen and return its result.
 */
package com.drabenor.xyzx.ui.ecall

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.EcallFlow.homeTab
import com.drabenor.xyzx.ui.ecall.EcallFlow.open
import com.drabenor.xyzx.ui.ecall.EcallFlow.opened
import com.drabenor.xyzx.ui.ecall.EcallFlow.takePicture
import com.drabenor.xyzx.ui.ecall.call.EcallActivateActivity
import com.drabenor.xyzx.ui.ecall.call.EcallActivateResultActivity
import com.drabenor.xyzx.ui.ecall.call.EcallAgreementActivity
import com.drabenor.xyzx.ui.ecall.ui.BasicInfoInputView
import com.drabenor.xyzx.ui.ecall.ui.BasicInfoView
import com.drabenor.xyzx.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** From home's prompt, the agreement, the activation form with the licence read by OCR, and the result. */
@RunWith(RobolectricTestRunner::class)
class EcallActivationTest {

    /**
     * Counts every log line whose message mentions the activate endpoint, so a zero means no such
     * request was logged.
     */
    private fun activateRequests() = ShadowLog.getLogs().count { "service/activate" in it.msg }

    @Test
    fun agreementFormAndResult() {
        val main = EcallFlow.home("13900000009", "secret9")
        Backend.until { main.findViewById<View>(R.id.activeGroup).isShown }
        val agreement = main.open(R.id.activateBtn, EcallAgreementActivity::class.java)
        val page = shadowOf(agreement.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // one of the pages the sample seed's folder serves
        assertTrue(File("stubs/server/seed" + URL(page).path).readText().contains("<h1>E-call service agreement</h1>"))

        val form = agreement.open(R.id.activateBtn, EcallActivateActivity::class.java)
        fun field(id: Int) = form.findViewById<BasicInfoInputView>(id)
        // an empty field is refused before anything is sent
        form.findViewById<View>(R.id.activateBtn).performClick()
        Backend.settle(600)
        assertEquals(form.getString(R.string.vip_name_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(0, activateRequests())

        field(R.id.vipNameBii).setText("Li Lei")
        field(R.id.contactNameBii).setText("Han Meimei")
        field(R.id.contactPhoneBii).setText("13812345678")
        form.findViewById<View>(R.id.cameraIv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.uploadBtn).performClick()
        form.takePicture("号牌号码=沪B12345\n车辆识别代号=LSVAB2BJ0A2000009\n")
        // Wait on the VIN, which the recognised words fill in, before reading the plate; both come
        // from the same result.
        Backend.until { field(R.id.vinBii).getText() == "LSVAB2BJ0A2000009" }
        assertEquals("沪B12345", field(R.id.plateBii).getText())
        form.findViewById<View>(R.id.activateBtn).performClick()

        // A successful activate starts the result screen, which is built from the intent the app
        // sent.
        val result = opened(EcallActivateResultActivity::class.java)
        // Each BasicInfoView holds its value in its second child, which is read here as text.
        fun shown(id: Int) = (result.findViewById<BasicInfoView>(id).getChildAt(1) as TextView).text.toString()
        assertEquals(listOf("Li Lei", "13900000009", "Han Meimei", "13812345678", "860000000000009", "沪B12345", "LSVAB2BJ0A2000009"),
            listOf(R.id.vipNameBi, R.id.vipphoneBi, R.id.contactNameBi, R.id.contactPhoneBi, R.id.deviceIdBi, R.id.plateBi, R.id.vinBi).map(::shown))

        // home now finds the service the stand-in keeps
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.until { again.homeTab.ecallInfo != null }
        assertEquals("Han Meimei", again.homeTab.ecallInfo!!.emergencyContactPerson)
        // Once a service is found, home hides the activation prompt it showed at the start.
        assertEquals(View.GONE, again.findViewById<View>(R.id.activeGroup).visibility)
    }
}
