/*
 * Shows or hides the fragment's e-call section depending on whether the device supports e-call.
 * For e-call devices it suspends to fetch the e-call info, passes it to EcallManager for the
 * active group, and picks where the e-call and track entries lead based on whether info came back.
 * When info exists, it keeps the fragment's shared timer field refreshing the running rescue every
 * minute. For other devices it hides the e-call groups and cancels that timer.
 */
package com.drabenor.xyzx.ui.ecall.module.main.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.call.EcallActivity
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.module.main.EcallManager
import com.drabenor.xyzx.ui.ecall.module.trip.TripHistoryActivity
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.utils.L
import java.util.Timer
import java.util.TimerTask

/**
 * Non-ecall devices hide the ecall views (the e-call / track entries too) and stop the running-rescue refresh.
 */
internal suspend fun MainFragment.insertEcallInfoBlock() {
    // A null deviceMsg value or a null ecall flag counts the same as false, so the entry group is
    // hidden.
    requireView().findViewById<LinearLayout>(R.id.ecallEntryGroup).visibility = if (deviceMsg.value?.ecall == true) View.VISIBLE else View.GONE
    if (deviceMsg.value?.ecall != true) {
        requireView().findViewById<RelativeLayout>(R.id.activeGroup).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.runningRescueGroup).visibility = View.GONE
        // Cancelling here stops any refresh started by an earlier run of this block; a null timer
        // is skipped.
        timer?.cancel()
        requireView().findViewById<LinearLayout>(R.id.mapGroup).visibility = View.GONE
    } else {
        ecallInfo = HttpService.getEcallInfoFlow(UserStore.uuid)
        EcallManager(requireView().findViewById<RelativeLayout>(R.id.activeGroup), this@insertEcallInfoBlock).setEcallInfo(ecallInfo)
        // Without e-call info, both entries go to onEcallActiveClicked instead of opening the
        // e-call or trip screens.
        if (ecallInfo == null) {
            requireView().findViewById<LinearLayout>(R.id.ecallView).singleClick { onEcallActiveClicked() }
            requireView().findViewById<LinearLayout>(R.id.trackView).singleClick { onEcallActiveClicked() }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ecallView).singleClick {
                startActivity(Intent(requireContext(), EcallActivity::class.java))
            }
            requireView().findViewById<LinearLayout>(R.id.trackView).singleClick {
                startActivity(Intent(requireContext(), TripHistoryActivity::class.java))
            }

            L.e("MainFragment", "timer start")
            // refresh the running rescue right away and then every minute
            timer?.cancel()
            timer = Timer()
            // Delay 0 and period 60000 ms mean the first refresh runs at once and the next after
            // 60 s; run() executes on the Timer's own thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    insertRunningRescue()
                }
            }, 0, 60000)
        }
    }
}
