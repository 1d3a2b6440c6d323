package com.drabenor.xyzx.ui.ecall

import android.view.View
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.EcallFlow.homeTab
import com.drabenor.xyzx.ui.ecall.EcallFlow.open
import com.drabenor.xyzx.ui.ecall.EcallFlow.shows
import com.drabenor.xyzx.ui.ecall.call.EcallActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** C4: the e-call overview of an activated service, from home. */
@RunWith(RobolectricTestRunner::class)
class EcallOverviewTest {

    @Test
    fun overviewShowsTheServiceTheLatestRescueAndTheLatestTrip() {
        val main = EcallFlow.home("13900000008", "secret8")
        Backend.until { main.homeTab.ecallInfo != null }
        val ecall = main.open(R.id.ecallView, EcallActivity::class.java)
        ecall.shows(R.id.nameTv, "Wang Fang")
        ecall.shows(R.id.phoneTv, "13900000008")
        ecall.shows(R.id.serviceDurationTv, "2027-01-02")
        ecall.shows(R.id.rescueStatusTv, "on the way,battery")
        ecall.shows(R.id.rescueTimeTv, "2026-12-10 07:45")
        ecall.shows(R.id.tripScoreTv, "80")
        ecall.shows(R.id.tripSpeedupTv, "1")
        ecall.shows(R.id.tripSlowdownTv, "2")
        ecall.shows(R.id.tripTimeDurationTv, ecall.getString(R.string.trip_time_template, 25, "18:00-18:25"))
        ecall.shows(R.id.tripTimeTv, "2026-12-05")
        assertEquals(View.VISIBLE, ecall.findViewById<View>(R.id.tripContentGroup).visibility)
    }
}
