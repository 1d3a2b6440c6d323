/*
 * Opens the overview of the default activated account and waits for each text the seed data should
 * produce: the member, the service end date, the latest rescue's statuses and time, and the latest
 * trip's score, counts, duration, date and end place.
 */
package com.drabenor.xyzx.ui.ecall

import android.view.View
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.EcallFlow.shows
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The e-call overview of an activated service, from home. */
@RunWith(RobolectricTestRunner::class)
class EcallOverviewTest {

    @Test
    fun overviewShowsTheServiceTheLatestRescueAndTheLatestTrip() {
        val ecall = EcallFlow.overview()
        ecall.shows(R.id.nameTv, "Wang Fang")
        ecall.shows(R.id.phoneTv, "13900000008")
        ecall.shows(R.id.serviceDurationTv, "2027-01-02")
        ecall.shows(R.id.rescueStatusTv, "on the way,battery")
        ecall.shows(R.id.rescueTimeTv, "2026-12-10 07:45")
        ecall.shows(R.id.tripScoreTv, "80")
        ecall.shows(R.id.tripSpeedupTv, "1")
        ecall.shows(R.id.tripSlowdownTv, "2")
        // The duration text comes from a string template filled with the minutes and the start-end
        // span, so the expected text is built the same way here.
        ecall.shows(R.id.tripTimeDurationTv, ecall.getString(R.string.trip_time_template, 25, "18:00-18:25"))
        ecall.shows(R.id.tripTimeTv, "2026-12-05")
        ecall.shows(R.id.tripLocationTv, "广东省深圳市龙华区致远中路28号") // the place nearest the trip's end (map.places)
        assertEquals(View.VISIBLE, ecall.findViewById<View>(R.id.tripContentGroup).visibility)
    }
}
