/*
 * Opens the edit screen from the e-call overview of an account with an activated service and
 * checks that it is prefilled from that service. It then changes the avatar and the contact fields
 * and saves. The avatar goes through the camera screen and an upload, after which
 * UserStore.picture holds a URL whose bytes match the picture. After saving, a fresh overview and
 * a reopened edit screen must show the new values, which checks that they were read again rather
 * than kept from the old screen.
 */
package com.drabenor.xyzx.ui.ecall

import android.view.View
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.EcallFlow.open
import com.drabenor.xyzx.ui.ecall.EcallFlow.shows
import com.drabenor.xyzx.ui.ecall.EcallFlow.takePicture
import com.drabenor.xyzx.ui.ecall.call.EcallModifyActivity
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.ui.BasicInfoInputView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The overview's edit screen changes the contact and the avatar; the overview then shows them. */
@RunWith(RobolectricTestRunner::class)
class EcallModifyTest {

    @Test
    fun editedContactAndAvatarReachTheOverview() {
        val main = EcallFlow.home("13900000008", "secret8")
        val ecall = EcallFlow.overview(main)
        ecall.shows(R.id.nameTv, "Wang Fang")
        val edit = ecall.open(R.id.moreIv, EcallModifyActivity::class.java)
        fun field(id: Int) = edit.findViewById<BasicInfoInputView>(id)
        assertEquals("Wang Lei", field(R.id.contactNameBii).getText())
        assertEquals("brother", field(R.id.contactRelationshipBii).getText())

        edit.findViewById<View>(R.id.avatarIv).performClick()
        edit.takePicture("")
        // The picture URL contains /upload/ only once the upload has answered, so waiting on it
        // puts the byte check after the upload.
        Backend.until { "/upload/" in UserStore.picture }
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(UserStore.picture).readBytes())

        field(R.id.vipNameBii).setText("Zhao Min")
        field(R.id.contactNameBii).setText("Zhao Lei")
        field(R.id.contactPhoneBii).setText("13711112222")
        field(R.id.contactRelationshipBii).setText("sister")
        edit.findViewById<View>(R.id.finishTv).performClick()
        // Saving closes the screen; waiting for that puts the toast check after the save request
        // has finished.
        Backend.until { edit.isFinishing }
        assertEquals(edit.getString(R.string.update_success), ShadowToast.getTextOfLatestToast())

        Thread.sleep(600) // singleClick drops a second click on home's e-call entry within 500 ms
        val again = EcallFlow.overview(main)
        again.shows(R.id.nameTv, "Zhao Min")
        // the overview stored what the stand-in now holds
        val reopened = again.open(R.id.moreIv, EcallModifyActivity::class.java)
        assertEquals(listOf("Zhao Lei", "13711112222", "sister"),
            listOf(R.id.contactNameBii, R.id.contactPhoneBii, R.id.contactRelationshipBii)
                .map { reopened.findViewById<BasicInfoInputView>(it).getText() })
    }
}
