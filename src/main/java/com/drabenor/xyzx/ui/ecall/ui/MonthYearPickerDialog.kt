/*
 * Shows a dialog with two number wheels, one for year and one for month, and reports the choice
 * through a DatePickerDialog listener. The defaults start at the current month, and
 * setDefaultValue can replace them before the dialog is shown. The OK button stores the picked
 * pair as the new default, then calls the listener.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import org.threeten.bp.LocalDate

/**
 * 年月选择框
 * The month is 1-based (1 = January) both in setDefaultValue and in what the listener gets; the day
 * is always 1.
 */
class MonthYearPickerDialog : DialogFragment() {
    private var listener: DatePickerDialog.OnDateSetListener? = null
    private var year = LocalDate.now().year
    private var month = LocalDate.now().monthValue

    /**
     * Returns the dialog itself, so the calls can be chained.
     */
    fun setListener(listener: DatePickerDialog.OnDateSetListener) = apply { this.listener = listener }

    fun setDefaultValue(year: Int, month: Int) {
        this.year = year
        this.month = month
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val yearPicker = NumberPicker(context).apply {
            minValue = MIN_YEAR
            // The upper bound is the current year, or a later default year so the picker can still
            // show it. For example, a default of next year widens the range by one.
            maxValue = maxOf(LocalDate.now().year, year)
            // NumberPicker clamps the value into its range, so a default year below MIN_YEAR shows
            // as MIN_YEAR.
            value = year
        }
        val monthPicker = NumberPicker(context).apply {
            minValue = 1
            maxValue = 12
            // A default month outside 1 to 12 is clamped the same way.
            value = month
        }
        val content = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            addView(yearPicker)
            addView(monthPicker)
        }
        return AlertDialog.Builder(requireContext())
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                // The picker reopens on the month chosen last.
                setDefaultValue(yearPicker.value, monthPicker.value)
                // The DatePicker argument is null, so listeners get only the numbers.
                listener?.onDateSet(null, year, month, 1)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val MIN_YEAR = 2000
    }
}
