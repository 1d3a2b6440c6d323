/*
 * Main screen that binds a two-tab bar to a ViewPager and loads the user's device record. Each
 * resume asks for storage and camera permissions; once they are granted, the device is fetched and
 * posted to a LiveData. Adding a device scans a code first. The scan is turned into a suspendable
 * result by a CompletableDeferred, which is created before the scanner starts and completed in
 * onActivityResult. The device is then created on the server, stored in DeviceStore and posted to
 * the same LiveData.
 */
package com.drabenor.xyzx.ui.ecall.module.main

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager

import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.drabenor.xyzx.App
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.asyncUI
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.model.Device
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.network.dto.request.CreateDeviceRequest
import com.drabenor.xyzx.ui.ecall.network.dto.request.GetDeviceInfoRequest
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.UserStore
import com.drabenor.xyzx.ui.ecall.ui.TabView
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

import org.jetbrains.anko.startActivityForResult

class IndexActivity : BaseActivity() {
	/**
	 * Null until the first scan; replaced with a new deferred each time the scanner is launched.
	 */
	private var scanResultDeferred: CompletableDeferred<String?>? = null
    /**
     * Latest device for this screen: server data on success, null when a fetch fails.
     */
    private val deviceMsg = MutableLiveData<Device?>()
    /**
     * Set after a denial, so onResume stops asking until both permissions have been granted.
     */
    private var permissionDenied = false
	companion object {
	    const val KEY_SCAN = 101
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_index)
		initPager(savedInstanceState)
		initTab()
		
	}
	
	override fun onResume() {
		super.onResume()
		// Runs on every resume, so device info is refetched each time the screen returns, and only
		// once both permissions are granted. After a denial the prompt is not shown again until
		// both have been granted (in the system settings).
		if (permissionDenied && !AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) return
		AndPermission.with(this@IndexActivity)
			.permission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
			)
			.callback(object : PermissionListener {
				override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
					getDeviceInfo()
				}
				
				override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
					permissionDenied = true
					App.toast(getString(R.string.some_functions_cannot_run_due_to_permission_denied))
				}
			}).start()
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result whose result_type is 1 yields text; a missing type defaults to 2 and
        // counts as failure. Every other outcome completes with null, so a pending scan never
        // waits forever.
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("result_type", 2) == 1) {
            scanResultDeferred?.complete(data.getStringExtra("result_string"))
        } else {
            scanResultDeferred?.complete(null)
        }
    }
	
	
	private fun initPager(savedInstanceState: Bundle?) {
		val pager = findViewById<ViewPager>(R.id.contentViewPager)
	}
	
	private fun initTab() {
		val tabView = findViewById<TabView>(R.id.tabView)
		val pager = findViewById<ViewPager>(R.id.contentViewPager)
		tabView.bindViewPager(pager)
		// Each pair is an icon selector and a label; their order matches the pager pages, and
		// index 0 selects the first.
		tabView.addItems(R.drawable.selector_tab_main to "智能", R.drawable.selector_tab_mine to "我的")
		tabView.setSelectedIndex(0)
		findViewById<ViewPager>(R.id.contentViewPager).addOnPageChangeListener(object :
			ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(mode: Int) {
			}
			
			override fun onPageScrolled(mode: Int, ratio: Float, position: Int) {
			}
			
			// Keeps the tab highlight in step when the user swipes; the value is the newly
			// selected page index.
			override fun onPageSelected(mode: Int) {
				tabView.setSelectedIndex(mode)
			}
			
		})
	}
	
	
	private fun getDeviceInfo() = launchUI(true) {
	        val resp = HttpService.getDeviceInfo(GetDeviceInfoRequest(UserStore.uuid)).await()
	
	        // An unauthorized response logs the user out and posts nothing; any other failure
	        // posts null so observers see no device.
	        if (resp.unauthorized) {
	            App.logout()
	        } else {
	            deviceMsg.postValue(
	                if (resp.success) {
	                    resp.data
	                } else {
	                    null
	                }
	            )
	        }
	    }
	
	
	/**
	 * The deferred must exist before the scanner starts, or onActivityResult would have nothing to
	 * complete. The returned Deferred yields the scanned text or null.
	 */
	private fun scanDevice() = asyncUI {
	    scanResultDeferred = CompletableDeferred()
	    startActivityForResult<CaptureActivity>(
	        KEY_SCAN
	    )
	    scanResultDeferred?.await()
	}
	
	 private fun createDevice() = launchUI(true) {
        val scanResult = scanDevice().await()
        // A null or empty scan stops here with a toast, before any server call.
        if (scanResult.isNullOrEmpty()) {
            App.toast(getString(R.string.scan_error))
            return@launchUI
        }
        val device = HttpService.createDevice(
            CreateDeviceRequest(
                UserStore.uuid,
                scanResult
            )
        ).wait(ErrorLevel.TOAST)

        // The same created device is kept in DeviceStore and published to observers.
        DeviceStore.device = device
        deviceMsg.postValue(device)
    }
}
