/*
 * Follows the rescue screens from home: the running-rescue banner opens that rescue's timeline,
 * the overview's more link opens the history, and a history row opens its own timeline. rows waits
 * until a list has exactly the expected number of children, then reads each row's status and time,
 * so every check compares rows in their on-screen order.
 */
package com.drabenor.xyzx.ui.ecall

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.EcallFlow.open
import com.drabenor.xyzx.ui.ecall.EcallFlow.opened
import com.drabenor.xyzx.ui.ecall.call.RescueDetailActivity
import com.drabenor.xyzx.ui.ecall.call.RescueHistoryActivity
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The running-rescue banner on home, the rescue history and a rescue's timeline. */
@RunWith(RobolectricTestRunner::class)
class RescueTest {

    /** The rows of the list once it has them: status and time of each. */
    private fun Activity.rows(list: Int, count: Int): List<String> {
        val rv = findViewById<RecyclerView>(list)
        // A list that never reaches exactly count rows keeps this waiting.
        Backend.until { rv.childCount == count }
        return (0 until count).map { rv.getChildAt(it) }
            .map { "${it.findViewById<TextView>(R.id.statusTv).text} ${it.findViewById<TextView>(R.id.timeTv).text}" }
    }

    @Test
    fun runningBannerHistoryAndTimeline() {
        val main = EcallFlow.home("13900000008", "secret8")
        Backend.until { main.findViewById<View>(R.id.runningRescueGroup).isShown }
        val running = main.open(R.id.runningRescueGroup, RescueDetailActivity::class.java)
        assertEquals(listOf("received,battery 2026-12-10 07:30", "on the way,battery 2026-12-10 07:45"),
            running.rows(R.id.rescueRv, 2))

        val ecall = EcallFlow.overview(main)
        Backend.until { ecall.findViewById<View>(R.id.moreRescueTv).isShown }
        val history = ecall.open(R.id.moreRescueTv, RescueHistoryActivity::class.java)
        assertEquals(listOf("on the way,battery 2026-12-10 07:45", "done,towing,towed to garage 2026-11-03 10:40"),
            history.rows(R.id.historyRv, 2))
        // The second history row is the finished towing rescue; clicking it starts that rescue's
        // timeline, which opened then picks up.
        history.findViewById<RecyclerView>(R.id.historyRv).getChildAt(1).performClick()
        val timeline = opened(RescueDetailActivity::class.java)
        assertEquals(listOf("received,towing 2026-11-03 10:00", "done,towing,towed to garage 2026-11-03 10:40"),
            timeline.rows(R.id.rescueRv, 2))
        val rv = timeline.findViewById<RecyclerView>(R.id.rescueRv)
        // The last step's dash line is invisible but still takes its space, so no line trails
        // below the final status.
        assertEquals(View.INVISIBLE, rv.getChildAt(1).findViewById<View>(R.id.dashLine).visibility)
    }
}
