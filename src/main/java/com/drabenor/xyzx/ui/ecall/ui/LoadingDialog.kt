/*
 * Shows a full-screen loading dialog with a spinning CircularProgressDrawable. The drawable is
 * built by init, which either show or onCreate may reach first. Null checks in both keep it to a
 * single build. Later shows only restart the animation that dismiss stopped.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.widget.CircularProgressDrawable
import android.view.WindowManager
import android.widget.ImageView
import com.drabenor.xyzx.R

/**
 * 加载数据对话框
 */
class LoadingDialog(context: Context) : Dialog(context,R.style.Loading){
    private var progress:CircularProgressDrawable?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // On the first show, the overridden show runs init before super.show triggers onCreate, so
        // this branch is then skipped. It covers onCreate running without that path, such as a
        // direct create call.
        if (progress==null){
            init()
        }
    }

    private fun init() {
        setContentView(R.layout.dialog_loading)
        progress=CircularProgressDrawable(context).apply {
            setStrokeWidth(10f)
            strokeCap = Paint.Cap.ROUND
            centerRadius = 50f
            backgroundColor=Color.TRANSPARENT
            setColorSchemeColors(Color.parseColor("#006ff6"))
            setStartEndTrim(0f, 200f)
            setStyle(CircularProgressDrawable.DEFAULT)
            start()
        }
        findViewById<ImageView>(R.id.loadingIv).setImageDrawable(progress)
    }

    override fun show() {
        if (progress!=null){
            progress?.start()
        }else{
            init()
        }
        super.show()
    }

    override fun dismiss() {
        // Stopping the animation here pairs with the restart in show, so the drawable does not
        // animate while the dialog is hidden.
        progress?.stop()
        super.dismiss()
    }
}
