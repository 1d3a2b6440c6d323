/*
 * Shows the current vehicle's trip history: a summary of its overall driving stats and a
 * month-by-month list of trips. On start, the summary is filled in, and the month of the latest
 * trip is looked up and loaded. Choosing a month from the calendar picker reloads the list through
 * the same setDateRange path. The picker dialog is shared, so the month of the latest trip becomes
 * its preset month. Tapping a trip row opens its detail screen.
 */
package com.drabenor.xyzx.ui.ecall.module.trip

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.base.RecyclerAdapter
import com.drabenor.xyzx.ui.ecall.base.asyncUI
import com.drabenor.xyzx.ui.ecall.base.launchUI
import com.drabenor.xyzx.ui.ecall.extension.dayOfWeekToChinese
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDate2
import com.drabenor.xyzx.ui.ecall.extension.takeLocalTime2
import com.drabenor.xyzx.ui.ecall.extension.withoutSecond
import com.drabenor.xyzx.ui.ecall.model.Trip
import com.drabenor.xyzx.ui.ecall.network.ErrorLevel
import com.drabenor.xyzx.ui.ecall.network.HttpService
import com.drabenor.xyzx.ui.ecall.network.wait
import com.drabenor.xyzx.ui.ecall.store.DeviceStore
import com.drabenor.xyzx.ui.ecall.store.VehicleStore
import com.drabenor.xyzx.ui.ecall.ui.MonthYearPickerDialog

import org.threeten.bp.LocalDate

class TripHistoryActivity : BaseActivity() {
    /**
     * Adapter for the trip list, kept as a field so that setDateRange can swap the whole list with
     * refreshAll.
     */
    private val adapter = object : RecyclerAdapter<Trip>() {
        override fun createView(parent: ViewGroup, viewType: Int): View {
            return LayoutInflater.from(this@TripHistoryActivity).inflate(R.layout.item_trip, parent, false)
        }

        override fun View.bindView(data: Trip, position: Int) {
            // Hides the connector line above the first row so the timeline does not start with a
            // stray line.
            findViewById<View>(R.id.topLine).visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            findViewById<TextView>(R.id.dayOfWeekTv).text = data.timeTripBegin.takeLocalDate2()?.dayOfWeekToChinese()
            findViewById<TextView>(R.id.dayOfMonthTv).text = data.timeTripBegin.takeLocalDate2()?.dayOfMonth.toString()
            // Shows the start and end times of the trip as hours and minutes, joined by a dash.
            findViewById<TextView>(R.id.tripTimeTv).text = "${data.timeTripBegin.takeLocalTime2()?.withoutSecond()}-${data.timeTripEnd.takeLocalTime2()?.withoutSecond()}"
            findViewById<TextView>(R.id.tripMileTv).text = data.mileageDesc
            findViewById<TextView>(R.id.tripScoreTv).text = data.tripScore
            findViewById<TextView>(R.id.tripTurnTv).text = data.suddenTurningCount.toString()
            findViewById<TextView>(R.id.tripSpeedupTv).text = data.suddenAccelerationCount.toString()
            findViewById<TextView>(R.id.tripSlowdownTv).text = data.suddenBrakeCount.toString()

            // Passes the id, score and raw begin and end values of the trip to the detail screen.
            singleClick {
                TripDetailActivity.start(this@bindView.context, data.tripId, data.tripScore, data.timeTripBegin, data.timeTripEnd)
            }
        }
    }

    /**
     * Shared between chooseMonth and getLatestTripsOfOneMonth, so the latest trip's month is
     * preset when the dialog opens.
     */
    private val monthYearPickerDialog = MonthYearPickerDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_history)
        // Views and the adapter are wired up before the loaders start, because the loaders write
        // into those views.
        initView()
        getTripTotalInfo()
        getLatestTripsOfOneMonth()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backIv).singleClick { finish() }
        findViewById<ImageView>(R.id.calendarIv).singleClick {
            chooseMonth()
        }

        val tripRv = findViewById<RecyclerView>(R.id.tripRv)
        tripRv.layoutManager = LinearLayoutManager(tripRv.context)
        tripRv.adapter = adapter
    }

    private fun chooseMonth() {
        monthYearPickerDialog.setListener(DatePickerDialog.OnDateSetListener { _, year, month, _ ->
            val startDate = LocalDate.of(year, month, 1)
            // Extends the range to the last day of the chosen month, for example 2024-02-01 to
            // 2024-02-29.
            val endDate = startDate.withDayOfMonth(startDate.lengthOfMonth())
            setDateRange(startDate, endDate)
        }).show(supportFragmentManager, "picker")
    }

    /**
     * Updates the header, fetches the trips in the range, and replaces the list; both the manual
     * and the initial month selection come through here.
     */
    private fun setDateRange(startDate: LocalDate, endDate: LocalDate) = launchUI {
        // Pads the month to two digits, so March 2023 shows as 2023/03.
        findViewById<TextView>(R.id.yearMonthTv).text = "${startDate.year}/${String.format("%02d", startDate.monthValue)}"
        val deferred = getTripsOfDateRange(startDate.toString(), endDate.toString())
        val trips = deferred.await()
        // A null result from the request becomes an empty list, which clears the rows.
        adapter.refreshAll(trips?.toMutableList() ?: mutableListOf())
    }

    /**
     * Without a latest trip, the content is swapped for the empty-state group and no month is
     * loaded.
     */
    private fun getLatestTripsOfOneMonth() = launchUI(withLoading = true) {
        // A missing vehicle id is sent as an empty string rather than skipping the call.
        val trip = HttpService.getLatestTripByVehicleId(VehicleStore.vehicle.vehicleId ?: "")
        if (trip == null) {
            findViewById<CoordinatorLayout>(R.id.contentGroup).visibility = View.GONE
            findViewById<LinearLayout>(R.id.tripEmptyGroup).visibility = View.VISIBLE
            return@launchUI
        } else {
            findViewById<CoordinatorLayout>(R.id.contentGroup).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tripEmptyGroup).visibility = View.GONE
        }

        // If the trip's begin time does not parse to a date, the visible content stays empty and
        // nothing is loaded.
        trip.timeTripBegin.takeLocalDate2()?.let { localDate ->
            val monthBeginDate = localDate.withDayOfMonth(1)
            val monthEndDate = localDate.withDayOfMonth(localDate.lengthOfMonth())
            monthYearPickerDialog.setDefaultValue(localDate.year, localDate.monthValue)
            setDateRange(monthBeginDate, monthEndDate)
        }
    }

    /**
     * Returns a Deferred so the caller can await it; request errors are shown as a toast and
     * produce a null result.
     */
    private fun getTripsOfDateRange(startDate: String, endDate: String) = asyncUI {
        val response = HttpService.getTripsByDateRange(VehicleStore.vehicle.vehicleId ?: "", startDate, endDate)
        // Range bounds arrive as ISO date strings produced by LocalDate.toString(), such as
        // 2023-03-01.
        response.wait(errorLevel = ErrorLevel.TOAST)
    }

    private fun getTripTotalInfo() = launchUI {
        val response = HttpService.getTripTotalInfo(DeviceStore.device.deviceId, VehicleStore.vehicle.vehicleId ?: "")
                .wait(errorLevel = ErrorLevel.TOAST)

        // When the summary request fails, the totals keep their layout defaults.
        response?.let {
            findViewById<TextView>(R.id.tripTotalScoreTv).text = it.avgScore.toString()
            findViewById<TextView>(R.id.tripTotalTurnTv).text = it.sharpTurning.toString()
            findViewById<TextView>(R.id.tripTotalSpeedupTv).text = it.rapidAcceleration.toString()
            findViewById<TextView>(R.id.tripTotalSlowdownTv).text = it.rapidDeceleration.toString()
            // Total mileage is divided by 1000 and shown with one decimal place and a km suffix.
            findViewById<TextView>(R.id.tripMileageTv).text = "${String.format("%.1fkm", it.totalMileage / 1000)}"
        }
    }
}
