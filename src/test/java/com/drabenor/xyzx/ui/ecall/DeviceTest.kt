package com.drabenor.xyzx.ui.ecall

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.MainActivity
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.deviceset.DeviceBackendTest
import com.drabenor.xyzx.ui.ecall.EcallFlow.homeTab
import com.drabenor.xyzx.ui.ecall.EcallFlow.open
import com.drabenor.xyzx.ui.ecall.EcallFlow.resultOfStarted
import com.drabenor.xyzx.ui.ecall.EcallFlow.shows
import com.drabenor.xyzx.ui.ecall.EcallFlow.text
import com.drabenor.xyzx.ui.ecall.module.device.DeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The device's position and its address on home, the device screen and switching device by scan. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    /** The position home put on its map for the device, once shown. */
    private fun MainActivity.position(deviceId: String): String {
        Backend.until { findViewById<View>(R.id.mapGroup).isShown && homeTab.deviceLocation?.get(deviceId) != null }
        return homeTab.deviceLocation!![deviceId]!!.run { "${get("lng").asDouble},${get("lat").asDouble}" }
    }

    @Test
    fun positionOfAnEcallDeviceAndOfAnother() {
        val main = EcallFlow.home("13900000008", "secret8")
        assertEquals("121.4737,31.2304", main.position("860000000000008"))
        main.shows(R.id.locationDetailTv, "广东省深圳市龙华区致远中路28号") // the place nearest the device (map.places)
        assertEquals("116.3975,39.9087", EcallFlow.home("13900000010", "secret10").position("860000000000010"))
    }

    @Test
    fun deviceScreenShowsTheVehicleAndSwitchingRefreshesHome() {
        val main = EcallFlow.home("13900000008", "secret8")
        Backend.until { main.homeTab.ecallInfo != null }
        val device = main.open(R.id.deviceGroup, DeviceActivity::class.java)
        assertEquals(listOf("860000000000008", "沪A88888", "LVSHCAMB8CE000008"),
            listOf(R.id.deviceIdTv, R.id.plateTv, R.id.vinTv).map { device.text(it) })

        System.setProperty("zxing.scan.result", "DV4G0010")
        device.findViewById<View>(R.id.switchDeviceTv).performClick()
        device.resultOfStarted()
        System.clearProperty("zxing.scan.result")
        device.shows(R.id.deviceIdTv, "860000000000010")
        // a camera without e-call: no plate or VIN of the previous car, and home offers no e-call entries
        assertEquals(listOf(false, false), listOf(R.id.plateTv, R.id.vinTv).map { device.findViewById<View>(it).isShown })
        assertEquals(device.getString(R.string.switch_device_success), ShadowToast.getTextOfLatestToast())
        main.shows(R.id.deviceTv, "4G dash cam")
        assertEquals("116.3975,39.9087", main.position("860000000000010"))
        assertEquals(false, main.findViewById<View>(R.id.ecallView).isShown)

        // a Wi-Fi camera's video and lock entries have no tile of their own, and keep none of the last device's
        System.setProperty("zxing.scan.result", "WF0011")
        shadowOf(device).nextStartedActivityForResult // home's start of the device screen, still queued
        Backend.settle(500) // the button takes one tap in 500 ms
        device.findViewById<View>(R.id.switchDeviceTv).performClick()
        device.resultOfStarted()
        System.clearProperty("zxing.scan.result")
        device.shows(R.id.deviceIdTv, "860000000000011")
        val tiles = main.findViewById<RecyclerView>(R.id.rv_container)
        DeviceBackendTest.idleUntil { tiles.childCount == 3 }
        assertEquals(listOf(main.getString(R.string.picture_ablum), "", ""),
            (0..2).map { tiles.getChildAt(it).findViewById<TextView>(R.id.tv_type).text.toString() })
    }
}
