/*
 * Shows a read-only summary of a finished rescue-service activation. On creation it copies each
 * value held in EcallInfoStore into its labelled row, formats the stored activation time and loads
 * the saved driving-licence photo. Nothing is written back, so the page shows whatever the store
 * holds when it opens.
 */
package com.drabenor.xyzx.ui.ecall.call

import android.os.Bundle
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.extension.loadFile
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.store.EcallInfoStore
import java.io.File
import kotlinx.android.synthetic.main.activity_ecall_active_result.*
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * EcallActivateResultActivity
 * 一键救援激活结果页面
 */
class EcallActivateResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecall_active_result)
        initView()
    }

    private fun initView() {
        backIv.singleClick {
            finish()
        }

        with(EcallInfoStore) {
            // activateTime is taken as epoch milliseconds, shifted into the device's current zone
            // and printed in ISO-8601 form, with date and time joined by a T.
            activeTimeTv.text = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(activateTime),
                ZoneId.systemDefault()
            ).toString()
            vipNameBi.setContent(vipName)
            vipphoneBi.setContent(vipPhone)
            contactNameBi.setContent(contactName)
            contactPhoneBi.setContent(contactPhone)
            deviceIdBi.setContent(deviceId)
            plateBi.setContent(plateNum)
            vinBi.setContent(vin)
            // The licence image is read from a local file path, not fetched from the network.
            driveLicenceIv.loadFile(File(driveLicenceFilePath))
        }
    }
}
