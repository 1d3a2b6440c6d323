/*
 * Switches one banner view among an activation prompt, a hidden state and a service-error state
 * with a re-activate button, based on an EcallInfo. Each call looks the child views up by id again
 * and overwrites their text and visibility, so the banner never keeps the look from an earlier
 * call. Button taps go to the supplied listener.
 */
package com.drabenor.xyzx.ui.ecall.module.main

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.model.EcallInfo
import com.drabenor.xyzx.utils.L

class EcallManager(private val ecallView: View, private val ecallListener: EcallListener) {
	interface EcallListener {
		/**
		 * Called on each tap of the activate button, whichever label the banner shows.
		 */
		fun onEcallActiveClicked()
	}
	
	/**
	 * A null info means not yet activated: show the activation prompt without the warning icon.
	 * Every shown state wires the button to the listener.
	 */
	fun setEcallInfo(ecallInfo: EcallInfo?) {
		if (ecallInfo == null) {
			L.e("setEcallInfo ecallInfo == null")
			ecallView.visibility = View.VISIBLE
			// The error branches can leave the icon visible, so this prompt must hide it again.
			ecallView.findViewById<ImageView>(R.id.noticeIv).visibility = View.GONE
			ecallView.findViewById<TextView>(R.id.noticeTv).setText(R.string.active_to_enjoy_ecall_service)
			ecallView.findViewById<Button>(R.id.activateBtn).setText(R.string.active_now)
			
			ecallView.findViewById<Button>(R.id.activateBtn).singleClick {
				ecallListener.onEcallActiveClicked()
			}
		} else {
			// The button is wired before the state check, so its handler is set even when the
			// banner ends up hidden.
			ecallView.findViewById<Button>(R.id.activateBtn).singleClick {
				ecallListener.onEcallActiveClicked()
			}
			// Only true hides the banner; any other value shows the warning icon, the
			// service-error text and the re-activate label.
			when (ecallInfo.isEcallRunning) {
				true -> ecallView.visibility = View.GONE
				false -> {
					ecallView.visibility = View.VISIBLE
					ecallView.findViewById<ImageView>(R.id.noticeIv).visibility = View.VISIBLE
					ecallView.findViewById<TextView>(R.id.noticeTv).setText(R.string.ecall_service_error)
					ecallView.findViewById<Button>(R.id.activateBtn).setText(R.string.re_active)
				}
				else -> {
					ecallView.visibility = View.VISIBLE
					ecallView.findViewById<ImageView>(R.id.noticeIv).visibility = View.VISIBLE
					ecallView.findViewById<TextView>(R.id.noticeTv).setText(R.string.ecall_service_error)
					ecallView.findViewById<Button>(R.id.activateBtn).setText(R.string.re_active)
				}
			}
		}
	}
}
