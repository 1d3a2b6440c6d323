/*
 * Walks the trip flow from the eCall overview into the month's trip history, on to another month
 * picked in the dialog, and then into one trip's detail and its event list. EcallFlow helpers open
 * each screen, find the activity it started and read its texts, while Backend.until polls until
 * data loaded in the background reaches the views. The first history request is made inside a
 * block synchronized on EcallFlow.server, and the loading dialog is checked while that block runs.
 * The expected totals, rows and events match what the server returns for December and November.
 */
package com.drabenor.xyzx.ui.ecall

import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.EcallFlow.pickers
import com.drabenor.xyzx.ui.ecall.EcallFlow.open
import com.drabenor.xyzx.ui.ecall.EcallFlow.opened
import com.drabenor.xyzx.ui.ecall.EcallFlow.shows
import com.drabenor.xyzx.ui.ecall.EcallFlow.text
import com.drabenor.xyzx.ui.ecall.module.trip.TripDetailActivity
import com.drabenor.xyzx.ui.ecall.module.trip.TripHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The trip history of a month picked, with the totals, then one trip's detail. */
@RunWith(RobolectricTestRunner::class)
class TripTest {

    /** The one row of the list once it shows the trip of that day: day, time, mileage, score. */
    private fun RecyclerView.row(day: String): String {
        // This local extension takes precedence over the imported EcallFlow.text inside row, so it
        // reads a TextView of the given child view.
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        // Waiting for exactly one row with the wanted day keeps the previous month's row from
        // being read while the list is being refreshed.
        Backend.until { childCount == 1 && getChildAt(0).text(R.id.dayOfMonthTv) == day }
        return getChildAt(0).run { "${text(R.id.tripTimeTv)} ${text(R.id.tripMileTv)} ${text(R.id.tripScoreTv)}" }
    }

    @Test
    fun monthHistoryThenTripDetail() {
        val ecall = EcallFlow.overview()
        // The link to the history only counts as shown once the overview has loaded, so it is not
        // tapped any earlier.
        Backend.until { ecall.findViewById<View>(R.id.moreTripTv).isShown }
        // the loading dialog stays up while the latest trip is asked for, and goes once it has come
        val history = synchronized(EcallFlow.server) {
            ecall.open(R.id.moreTripTv, TripHistoryActivity::class.java).also {
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(ShadowDialog.getLatestDialog().isShowing)
            }
        }
        val loading = ShadowDialog.getLatestDialog()
        // The same dialog object is polled until it is dismissed, which is when the month's data
        // has arrived.
        Backend.until { !loading.isShowing }
        history.shows(R.id.tripTotalScoreTv, "86.0")
        // The totals are read in the order turns, speed-ups, slow-downs, mileage, matching the
        // expected list.
        assertEquals(listOf("1", "1", "2", "4.9km"), listOf(R.id.tripTotalTurnTv, R.id.tripTotalSpeedupTv,
            R.id.tripTotalSlowdownTv, R.id.tripMileageTv).map { history.text(it) })
        val trips = history.findViewById<RecyclerView>(R.id.tripRv)
        // A row reads as time range, mileage and score, for the one trip on day 5 of the month
        // shown first.
        assertEquals("18:00-18:25 2.0km 80", trips.row("5"))
        assertEquals("2026/12", history.text(R.id.yearMonthTv))

        history.findViewById<View>(R.id.calendarIv).performClick()
        // The picker dialog fragment is only added after the main looper runs, so it is looked up
        // by its "picker" tag after settling.
        Backend.settle(100)
        val dialog = (history.supportFragmentManager.findFragmentByTag("picker") as DialogFragment).dialog as AlertDialog
        // Index 1 is the month picker; setting it to 11 and confirming reloads the list for
        // November, whose only trip is on the 20th.
        dialog.window!!.decorView.pickers()[1].value = 11
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("08:00-08:12 2.9km 92", trips.row("20"))

        // Tapping the row starts the detail screen of that trip.
        trips.getChildAt(0).performClick()
        val detail = opened(TripDetailActivity::class.java)
        detail.shows(R.id.mileageTv, detail.getString(R.string.trip_mileage_template, "2.9"))
        assertEquals("2026/11/20 08:00-08:12", detail.text(R.id.titleTv))
        assertEquals(listOf("92", "1", "0", "0"), listOf(R.id.scoreTv, R.id.turnCountTv, R.id.speedupCountTv,
            R.id.speeddownCountTv).map { detail.text(it) })
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.coverGroup).visibility)
        // the events between the trip's start and end, below the list's title
        val events = detail.findViewById<RecyclerView>(R.id.eventRv)
        // Four children are the list's title at index 0 followed by the start, sharp-turn and end
        // events.
        Backend.until { events.childCount == 4 }
        assertEquals(listOf(R.string.start, R.string.sharp_turn, R.string.end).map { detail.getString(it) },
            (1..3).map { events.getChildAt(it).findViewById<TextView>(R.id.eventTypeTv).text.toString() })
        // The sharp turn's address comes with the event data, while the start's address needs a
        // lookup and is polled for below.
        assertEquals("Corner", events.getChildAt(2).findViewById<TextView>(R.id.addressTv).text.toString())
        // the start's address is looked up: the place nearest it (map.places)
        Backend.until { events.getChildAt(1).findViewById<TextView>(R.id.addressTv).text.toString() == "广东省深圳市龙华区致远中路28号" }
    }
}
