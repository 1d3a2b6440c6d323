/*
 * Opens a full-screen dialog with a close icon and an upload button. The button calls
 * positiveListener and then dismisses the dialog. The close icon only dismisses it.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.extension.singleClick

class DriveLicenceDialog(context: Context,val positiveListener:()->Unit) : Dialog(context, R.style.DialogTheme){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is sized to match its parent on both axes before the layout is inflated, so
        // the dialog fills the screen.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.dialog_drivelicence)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.closeIv).singleClick {
            dismiss()
        }
        findViewById<Button>(R.id.uploadBtn).singleClick {
            // The listener runs before dismiss, so it executes while the dialog is still showing.
            positiveListener()
            dismiss()
        }
    }

}
