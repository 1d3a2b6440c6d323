/*
 * Adds a debounced click listener for any View and a bold toggle for TextView.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

fun View.singleClick(action: ((View) -> Unit)?) {
    // Each call keeps its own lastClickTime, so clicks within 500 ms of the last accepted one are
    // dropped, e.g. 1000 accepted, 1400 ignored, 1501 accepted.
    var lastClickTime: Long = 0
    val listener = View.OnClickListener {
        val currentTime: Long = System.currentTimeMillis()
        if(currentTime - lastClickTime > 500) {
            lastClickTime = currentTime
            println(action)
            action?.invoke(it)
        }
    }
    setOnClickListener(listener)
}

fun TextView.setBold(bold: Boolean) {
    typeface = if (bold) {
        Typeface.defaultFromStyle(Typeface.BOLD)
    } else {
        Typeface.defaultFromStyle(Typeface.NORMAL)
    }
}
