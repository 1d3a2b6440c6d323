/*
 * Lists the rescue records for the current vehicle and lets each row open its detail screen.
 * onCreate wires up the list. A UI coroutine then looks up the vehicle id, requests that vehicle's
 * rescues and feeds any result into the lazily built adapter. Clicking a row passes that record's
 * externalCaseId to RescueDetailActivity.start.
 */
package com.drabenor.xyzx.ui.ecall.call

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.RecyclerAdapter
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.extension.replaceT
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDateTime2
import com.drabenor.xyzx.ui.ecall.model.Rescue
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.store.VehicleStore
import kotlinx.android.synthetic.main.activity_rescue_history.*
import kotlinx.android.synthetic.main.item_rescue_history.view.*

class RescueHistoryActivity : BaseActivity() {
    private val adapter by lazy {
        object : RecyclerAdapter<Rescue>() {
            override fun createView(parent: ViewGroup, viewType: Int): View =
                LayoutInflater.from(this@RescueHistoryActivity).inflate(R.layout.item_rescue_history, parent, false)

            override fun View.bindView(data: Rescue, position: Int) {
                statusTv.text = data.content
                timeTv.text = data.disposedAt.takeLocalDateTime2()?.toString()?.replaceT() ?: ""
                // The click listener is set again on every bind, so a recycled row opens the case
                // it currently shows.
                singleClick { RescueDetailActivity.start(this@RescueHistoryActivity, data.externalCaseId) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rescue_history)
        initView()
        getRescueList()
    }

    private fun initView() {
        backIv.singleClick { finish() }

        historyRv.run {
            layoutManager = LinearLayoutManager(context)
            // The activity qualifier is needed because inside run an unqualified adapter would
            // mean the RecyclerView's own property.
            adapter = this@RescueHistoryActivity.adapter
        }
    }

    private fun getRescueList() = launchUI {
        // Without a vehicle id no request is sent, and the list stays empty.
        val vehicleId = VehicleStore.vehicle.vehicleId ?: return@launchUI
        // A null result leaves the current rows unchanged.
        HttpService.getRescueList(vehicleId).wait(ErrorLevel.TOAST)?.run { adapter.refreshAll(this.toMutableList()) }
    }
}
