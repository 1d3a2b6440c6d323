// Stand-in for Anko Commons (org.jetbrains.anko, not served by Maven Central): the members that the
// e-call views call.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

/** dp to pixels */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
