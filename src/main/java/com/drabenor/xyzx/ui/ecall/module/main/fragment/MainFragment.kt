/*
 * Shows the user's current device on the main screen, or an empty state with an add button when
 * there is none. Device data reaches the deviceMsg LiveData from getDeviceInfo, which runs on each
 * resume and on each bind event, and from createDevice. Its observer passes every value to
 * switchUI, which swaps the visible groups, stores or clears the global device and refreshes the
 * function grid. createDevice suspends on a QR scan: scanDevice opens CaptureActivity with request
 * code 101 and awaits a deferred that onActivityResult completes. The map view receives the
 * fragment's lifecycle calls, and EventBus registration in onCreate is paired with unregistration
 * in onDestroy.
 */
package com.drabenor.xyzx.ui.ecall.module.main.fragment

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.drabenor.xyzx.App
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.deviceset.DeviceSettingActivity
import com.drabenor.xyzx.ui.ecall.base.BaseFragment
import com.drabenor.xyzx.ui.ecall.base.asyncUI
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.call.EcallAgreementActivity
import com.drabenor.xyzx.ui.ecall.extension.clearGlobalDevice
import com.drabenor.xyzx.ui.ecall.extension.loadDaldatecUrl
import com.drabenor.xyzx.ui.ecall.extension.saveGlobalDevice
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.model.Device
import com.drabenor.xyzx.ui.ecall.model.EcallInfo
import com.drabenor.xyzx.ui.ecall.model.MessageBindEvent
import com.drabenor.xyzx.ui.ecall.module.device.DeviceActivity
import com.drabenor.xyzx.ui.ecall.module.main.EcallManager
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.dto.request.CreateDeviceRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.GetDeviceInfoRequest
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.utils.L
import com.drabenor.xyzx.utils.SpUtils
import java.util.Timer
import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Also acts as an EcallManager listener; an active-ecall click opens the agreement screen.
 */
class MainFragment : BaseFragment(),EcallManager.EcallListener{

    var ecallInfo: EcallInfo? = null
    var timer: Timer? = null

    var deviceLocation : Map<String, JsonObject>? = null

    /**
     * Built on first use by invoking the factory's result as a function; initView is the first
     * place that touches it.
     */
    private val adapter by lazy {
        AdapterFactory(this)()
    }

    /**
     * The single source of device state for the UI; a null value means no device. Writers use
     * postValue, so they may run off the main thread.
     */
    var deviceMsg: MutableLiveData<Device> = MutableLiveData()

    /**
     * Replaced at the start of each scan and completed with the scanned code, or with null, in
     * onActivityResult.
     */
    private var scanResultDeferred: CompletableDeferred<String?>? = null

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.fragment_main, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        L.e(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Subscribing here rather than in onViewCreated keeps the fragment subscribed for its
        // whole lifetime, matching the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
    }


    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        timer?.cancel()
        timer = null
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        L.e(TAG, "onDestroy")
        EventBus.getDefault().unregister(this)
        ecallInfo = null
    }


    override fun onResume() {
        L.e(TAG, "onResume---")
        super.onResume()
        mapView?.onResume()
        // Reloading on every resume means changes made in DeviceActivity or the settings screen
        // show up when the user comes back.
        getDeviceInfo()
    }





    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindEvent(msg: MessageBindEvent) {
        L.er(TAG,msg.msg)
        getDeviceInfo()
    }


    /**
     * Unauthorized results log the user out. With no network, the cached DeviceStore device is
     * shown instead. Otherwise a failed result posts null, which switches to the empty state.
     */
    private fun getDeviceInfo() = launchUI(false) {
        val result = HttpService.getDeviceInfo(GetDeviceInfoRequest(UserStore.uuid)).await()
        L.e(TAG, "getDeviceInfo, result=$result")
        when {
            result.unauthorized -> App.logout()
            result.noNetwork -> {
                App.toast(R.string.net_dis_connected)
                deviceMsg.postValue(DeviceStore.device)
            }
            else -> deviceMsg.postValue(result.takeIf { it.success }?.data)
        }
    }



    private fun initView(savedInstanceState: Bundle?) {
        addDeviceBtn.singleClick { createDevice() }

        mapView?.apply {
            onCreate(savedInstanceState)
            map.uiSettings.apply {
                isZoomControlsEnabled = false
                isZoomGesturesEnabled = false
                isScrollGesturesEnabled = false
                isRotateGesturesEnabled = false
                isTiltGesturesEnabled = false
            }
        }

        if (deviceMsg.hasObservers()) {
            deviceMsg.removeObservers(this)
        } // 防止重复订阅observe
        // The observer is bound to the fragment, so switchUI only runs while the fragment is at
        // least started.
        deviceMsg.observe(this, Observer {
            switchUI(it)
        })

        // Function entries are laid out four per row.
        rv_container.layoutManager = GridLayoutManager(requireContext(), 4)
        rv_container.adapter = adapter
        settingsMain.singleClick {
            context?.startActivity<DeviceSettingActivity>()
        }
        deviceGroup.singleClick {
            context?.startActivity<DeviceActivity>()
        }
    }

    private fun switchUI(device: Device?) {
        // Clearing the stored global device here keeps it in step with the empty-state screen.
        if (device == null) {
            emptyGroup.visibility = View.VISIBLE
            contentGroup.visibility = View.GONE
            SpUtils.getInstance().clearGlobalDevice(requireContext())
        } else {
            emptyGroup.visibility = View.GONE
            contentGroup.visibility = View.VISIBLE
            deviceTv.text = device.banner?.name
            deviceDetailTv.text = device.banner?.desc
            deviceIv.loadDaldatecUrl(device.banner?.image)
            SpUtils.getInstance().saveGlobalDevice(requireContext(), device)
            // Ecall info and location are loaded through launchUI, so switchUI does not wait for
            // them before refreshing the grid.
            insertEcallInfo()
            insertDeviceLocation()
            adapter.refreshAll(device.functionListContens)

            // The range is inclusive. For example, mainType 5 or 8 shows the settings button,
            // while 4 or 9 hides it.
            if (device.mainType !in 5..8) {
                 settingsMain.visibility = View.GONE
            } else {
                settingsMain.visibility = View.VISIBLE
            }
        }
    }

    private fun insertEcallInfo() = launchUI {
        insertEcallInfoBlock()
    }

    private fun insertDeviceLocation() = launchUI {
        insertDeviceLocationBlock()
    }

    fun insertRunningRescue() = launchUI {
        insertRunningRescueBlock()
    }

    /**
     * The deferred is created before the scanner starts, so onActivityResult always has one to
     * complete. Request code 101 must match the check there.
     */
    private fun scanDevice(): Deferred<String?> = asyncUI {
        scanResultDeferred = CompletableDeferred()
        val intent = Intent()
        intent.setClass(requireContext(), CaptureActivity::class.java)
        startActivityForResult(intent, 101)
        scanResultDeferred?.await()
    }

    private fun createDevice() = launchUI(false) {
        val code = scanDevice().await()
        // A cancelled or failed scan arrives as null and shows the scan error toast before any
        // request is sent.
        if (code.isNullOrEmpty()) {
            App.toast(getString(R.string.scan_error))
            return@launchUI
        }
        // The TOAST error level is passed to wait. The device returned here is stored and posted;
        // switchUI then stores it again when the observer fires.
        val device = HttpService.createDevice(CreateDeviceRequest(UserStore.uuid, code)).wait(ErrorLevel.TOAST)
        SpUtils.getInstance().saveGlobalDevice(requireContext(), device)
        deviceMsg.postValue(device)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            // result_type 1 means the scan succeeded, 2 is the fallback
            val done = resultCode == Activity.RESULT_OK && data != null &&
                    data.getIntExtra("result_type", 2) == 1
            if (done) scanResultDeferred?.complete(data?.getStringExtra("result_string"))
            else scanResultDeferred?.complete(null)
        }
    }

    companion object {
        /**
         * Used as the log tag in every L call in this class.
         */
        const val TAG = "MainFragment"

        const val FLAG = 0xF0
        const val MINUTE = 60_000L
    }

    override fun onEcallActiveClicked() {
        // Triggered through the EcallManager listener.
        startActivity(Intent(requireContext(), EcallAgreementActivity::class.java))
    }


    override fun initView2(view: View, savedInstanceState: Bundle?) {
    }
}
