/*
 * Creates or reuses a fragment of a given type for an activity.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * A non-null bundle means the activity is being restored, so an existing fragment of type T is
 * reused instead of adding a duplicate; otherwise a new one is built through the public
 * no-argument constructor.
 */
inline fun <reified T : Fragment> FragmentActivity.generateFragment(bundle: Bundle?): T {

    if (bundle != null) {
        val result = supportFragmentManager.fragments.firstOrNull { it is T } as T?
        return result ?: T::class.java.newInstance()
    } else {
        return T::class.java.newInstance()
    }
}
