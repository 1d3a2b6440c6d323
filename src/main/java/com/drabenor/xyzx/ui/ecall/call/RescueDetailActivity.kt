/*
 * Shows the timeline of status entries for one rescue case. start() puts the case id into the
 * launching intent, and onCreate reads it back. A UI coroutine then fetches the entries and hands
 * them to the adapter, which renders one status row per entry. initView runs before the fetch, so
 * the list already has its adapter and layout manager when the results arrive.
 */
package com.drabenor.xyzx.ui.ecall.call

import android.content.Context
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
import kotlinx.android.synthetic.main.activity_rescue_detail.*
import kotlinx.android.synthetic.main.item_rescue_status.view.*
import org.jetbrains.anko.startActivity

class RescueDetailActivity : BaseActivity() {
    /**
     * The adapter is built with the activity, and each fetch result is passed to refreshAll as a
     * fresh mutable copy.
     */
    private val adapter = object : RecyclerAdapter<Rescue>() {
        override fun createView(parent: ViewGroup, viewType: Int): View =
            LayoutInflater.from(this@RescueDetailActivity).inflate(R.layout.item_rescue_status, parent, false)

        override fun View.bindView(data: Rescue, position: Int) {
            // The connecting line is hidden below the last status entry
            dashLine.visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
            statusTv.text =  data.content
            // If the parsed date is null, the row shows an empty time rather than the text "null".
            timeTv.text = data.disposedAt.takeLocalDateTime2()?.toString()?.replaceT() ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rescue_detail)
        initView()
        // This reads the same key that start() writes.
        val caseId = intent.getStringExtra(KEY_CASE_ID)
        getRescueDetail(caseId)
    }

    private fun initView() {
        backIv.singleClick { finish() }
        rescueRv.layoutManager = LinearLayoutManager(this)
        rescueRv.adapter = adapter
    }

    private fun getRescueDetail(caseId: String) = launchUI {
        // The list is only touched after wait returns inside the UI coroutine. The request uses
        // ErrorLevel.TOAST.
        val detail = HttpService.getRescueDetail(caseId).wait(ErrorLevel.TOAST)
        adapter.refreshAll(detail.toMutableList())
    }

    companion object {
        private const val KEY_CASE_ID = "caseId"
        /**
         * Other screens, such as the history list, open a case through this method instead of
         * building the intent themselves.
         */
        fun start(context: Context, caseId: String) {
            context.startActivity<RescueDetailActivity>(KEY_CASE_ID to caseId)
        }
    }
}
