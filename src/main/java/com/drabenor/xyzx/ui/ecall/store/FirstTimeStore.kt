/*
 * Tracks first launch with a Boolean Preference that starts true; setNotFirstTimeToApp flips it to
 * false, and nothing here sets it back.
 */
package com.drabenor.xyzx.ui.ecall.store

import com.drabenor.xyzx.App

object FirstTimeStore {

    private var context: App = App.instance

    // 是否首次使用APP
    private var firstTimeToApp by Preference(context, "firstTimeToApp", true)

    fun isFirstTimeToApp(): Boolean {
        return firstTimeToApp
    }

    fun setNotFirstTimeToApp() {
        firstTimeToApp = false
    }
}
