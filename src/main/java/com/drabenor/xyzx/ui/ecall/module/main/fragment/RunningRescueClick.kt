/*
 * Click handler that opens the rescue detail screen for the case in a running-rescue response.
 */
package com.drabenor.xyzx.ui.ecall.module.main.fragment

import android.view.View
import com.drabenor.xyzx.ui.ecall.call.RescueDetailActivity
import com.drabenor.xyzx.ui.ecall.network.DaldatecResponse
import com.drabenor.xyzx.ui.ecall.network.dto.response.RunningRescueResponse

internal class RunningRescueClick(private val fragment: MainFragment, private val res: DaldatecResponse<*>) : (View) -> Unit {
    override fun invoke(view: View) {
        val context = fragment.requireContext()
        // Requires res.data to be a RunningRescueResponse; any other type fails the cast when
        // clicked.
        RescueDetailActivity.start(context, (res.data as RunningRescueResponse).caseId)
    }
}
