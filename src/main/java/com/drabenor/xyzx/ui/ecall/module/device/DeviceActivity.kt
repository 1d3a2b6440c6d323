/*
 * Shows the current device and its vehicle, and lets the user switch device by scanning a QR code.
 * Tapping switch starts a coroutine that opens the scanner and suspends on a CompletableDeferred,
 * which onActivityResult completes with the scanned text or null. The code is sent with the user's
 * uuid to the server, and the returned device is saved and the vehicle store cleared. msgLive then
 * posts the device so its observer redraws the fields, and an EventBus message is sent.
 */
package com.drabenor.xyzx.ui.ecall.module.device

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.drabenor.xyzx.App
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.asyncUI
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.extension.saveGlobalDevice
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.model.Device
import com.drabenor.xyzx.ui.ecall.model.MessageBindEvent
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.network.dto.request.CreateDeviceRequest
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.store.VehicleStore
import com.drabenor.xyzx.utils.L
import com.drabenor.xyzx.utils.SpUtils
import kotlinx.coroutines.CompletableDeferred
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class DeviceActivity : BaseActivity() {
    /**
     * A new instance is made for each scan by scanDevice and completed by onActivityResult; it
     * stays null until the first scan starts.
     */
    private var scanResultDeferred: CompletableDeferred<String?>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 处理二维码扫描结果
        if (resultCode == Activity.RESULT_OK && data != null && data!!.getIntExtra("result_type", 2) == 1) {
            // Reached only when the result is OK, data is present and result_type is 1; a missing
            // result_type defaults to 2, so it counts as failure.
            scanResultDeferred?.complete(data!!.getStringExtra("result_string"));
        } else {
            // Cancelled or failed results complete with null, and switchDevice shows the scan
            // error toast for null.
            scanResultDeferred?.complete(null)
        }
    }

    companion object {
        /**
         * Request code passed when the scanner activity is started for a result.
         */
        const val KEY_SCAN = 101
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backIv).singleClick {
            finish()
        }
        findViewById<TextView>(R.id.switchDeviceTv).singleClick {
            switchDevice()
        }
        textCopyValue()
        // The posted device is ignored; textCopyValue re-reads DeviceStore and VehicleStore on
        // each post.
        msgLive.observe(this, Observer {
            textCopyValue()
        })
    }

    private fun textCopyValue() {
        val device = DeviceStore.device
        findViewById<TextView>(R.id.deviceNameTv).text = device.banner?.name
        findViewById<TextView>(R.id.deviceTypeTv).text = device.buildModel
        findViewById<TextView>(R.id.deviceIdTv).text = device.deviceId
        val vehicle = VehicleStore.vehicle
        L.e("plateNum: ${vehicle.plateNum}, vin: ${vehicle.vin} ")
        // If either the plate or the VIN is missing, both values, their titles and the divider
        // line are hidden.
        if (vehicle.plateNum == null || vehicle.vin == null) {
            findViewById<TextView>(R.id.plateTv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.vinTv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.plateTitleTv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.title_vin_tv).visibility = View.INVISIBLE
            findViewById<View>(R.id.flagLine).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.plateTv).text = vehicle.plateNum
            findViewById<TextView>(R.id.vinTv).text = vehicle.vin
        }
    }

    private fun switchDevice() = launchUI {
        // Suspends until onActivityResult completes the deferred.
        val deviceCode = scanDevice().await()
        if (deviceCode.isNullOrEmpty()) {
            App.toast(this@DeviceActivity.getString(R.string.scan_error))
            return@launchUI
        }
        val response = HttpService.switchDevice(CreateDeviceRequest(UserStore.uuid, deviceCode))
        val device = response.wait(ErrorLevel.TOAST)
        App.toast(getString(R.string.switch_device_success))
        SpUtils.getInstance().saveGlobalDevice(this@DeviceActivity, device)
        // The vehicle was the previous device's; home stores the new device's own, if it has one.
        VehicleStore.clear()
        // Triggers the observer registered in initView, which refreshes the displayed fields.
        msgLive.postValue(device)
        EventBus.getDefault().post(MessageBindEvent("bind sucess"))
    }

    /**
     * Declared below its first use in initView, but property initializers run before onCreate, so
     * it is ready by then.
     */
    var msgLive: MutableLiveData<Device> = MutableLiveData()

    private fun scanDevice() = asyncUI {
        // Created before the scanner starts so that the result callback has a deferred to
        // complete.
        scanResultDeferred = CompletableDeferred<String?>()
        AnkoInternals.internalStartActivityForResult(this@DeviceActivity, CaptureActivity::class.java, KEY_SCAN, emptyArray())
        // Yields the scanned string, or null when the scan failed.
        scanResultDeferred?.await()
    }
}
