/*
 * Turns a TextView into a resend countdown. startCount disables the view and posts myRunnable,
 * which counts lastTime down once per second. At zero it restores the resend text and re-enables
 * the view. While isRunning is true, the setEnabled override blocks any attempt to re-enable the
 * view.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.drabenor.xyzx.R
import org.jetbrains.anko.runOnUiThread

class CountDownTextView:TextView {
    private lateinit var string:String
    private var lastTime=0
    private var countTime=60
    private var isRunning=false

    constructor(context: Context, attrs: AttributeSet):super(context,attrs){
        string=context.getString(R.string.resend)
    }

    constructor(context: Context,countTime: Int):super(context){
        this.countTime=countTime
        string=context.getString(R.string.resend)
    }
    /**
     * With countTime 60, the first run shows "59s", and the run after "0s" restores the text about
     * 60 seconds after startCount.
     */
    private val myRunnable= object :Runnable{
        override fun run() {
            if (lastTime==0){
                // This is cleared before isEnabled=true, because the override drops enable
                // requests while running.
                isRunning=false
                text=string
                isEnabled=true
                lastTime=countTime
            }else{
                lastTime--
                context.runOnUiThread { text = lastTime.toString()+"s" }
                postDelayed(this,1000)
            }
        }
    }

    fun setCountTime(countTime: Int){
        this.countTime=countTime
    }

    fun startCount(){
        isRunning=true
        if (isEnabled){
            isEnabled=false
            lastTime=countTime
            post(myRunnable)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // While the countdown runs, only disabling gets through. When idle, every call passes.
        if (!isRunning||enabled!=isRunning){
            super.setEnabled(enabled)
        }
    }
}
