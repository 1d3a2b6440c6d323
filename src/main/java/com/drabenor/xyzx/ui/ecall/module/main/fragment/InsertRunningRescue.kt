/*
 * Shows or hides the running-rescue row on MainFragment based on whether the running-rescue
 * request for the stored user uuid reports success, and attaches a click handler built from the
 * result only when the row is shown.
 */
package com.drabenor.xyzx.ui.ecall.module.main.fragment

import android.view.View
import android.widget.RelativeLayout
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.store.UserStore

internal suspend fun MainFragment.insertRunningRescueBlock() {
    // Suspends until the request finishes; result.success alone decides between the shown and
    // hidden branch.
    HttpService.getRunningRescue(UserStore.uuid).await().let { result ->
        if (result.success) {
            view!!.findViewById<RelativeLayout>(R.id.runningRescueGroup).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.runningRescueGroup).singleClick(RunningRescueClick(this, result))
        } else {
            view!!.findViewById<RelativeLayout>(R.id.runningRescueGroup).visibility = View.GONE
            // When hiding the row, its single-click handler is also set to null, so no handler
            // from an earlier result stays attached.
            view!!.findViewById<RelativeLayout>(R.id.runningRescueGroup).singleClick(null)
        }
    }
}
