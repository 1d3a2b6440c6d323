package com.drabenor.xyzx.ui.ecall

import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.EcallFlow.pickers
import com.drabenor.xyzx.ui.ecall.module.trip.TripHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stub.server.StubServer

/** The month picked on the trip history goes, 1-based, into the query of its first to last day. */
@RunWith(RobolectricTestRunner::class)
class TripHistoryMonthTest {

    /** The trips request the screen sent for a month range (requests are logged before they go out). */
    private fun rangeQuery(): String? {
        var request: String? = null
        Backend.until {
            request = ShadowLog.getLogs().map { it.msg }.firstOrNull { "info_by_vehicle_id" in it }
            request != null
        }
        return Regex("start_date=[^&]*&end_date=[0-9-]*").find(request!!)?.value
    }

    @Test
    fun pickedMonthIsQueriedFromItsFirstToItsLastDay() {
        StubServer.start(null) // a backend without trips, whatever an earlier test signed in
        val activity = Robolectric.buildActivity(TripHistoryActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.calendarIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("picker") as DialogFragment
        val dialog = picker.dialog as AlertDialog
        val (year, month) = dialog.window!!.decorView.pickers()
        year.value = 2024
        month.value = 2
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals("start_date=2024-02-01&end_date=2024-02-29", rangeQuery())
        assertEquals("2024/02", activity.findViewById<TextView>(R.id.yearMonthTv).text.toString())
    }
}
