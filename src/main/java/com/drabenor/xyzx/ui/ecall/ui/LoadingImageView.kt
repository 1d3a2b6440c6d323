/*
 * Shows a spinning circular progress indicator as the image of this ImageView. The drawable is
 * built and started on every attach to a window, replacing any earlier one, and is stopped on
 * detach so it does not keep animating while off screen.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.widget.CircularProgressDrawable
import android.util.AttributeSet
import android.widget.ImageView

class LoadingImageView(context: Context, attributeSet: AttributeSet) : ImageView(context, attributeSet) {

    /**
     * Null until the first attach; kept so that onDetachedFromWindow can stop the same drawable
     * that was started.
     */
    private var progress: CircularProgressDrawable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        progress = CircularProgressDrawable(context).apply {
            setStrokeWidth(10f)
            strokeCap = Paint.Cap.ROUND
            centerRadius = 50f
            backgroundColor = 0
            setColorSchemeColors(Color.parseColor("#006ff6"))
            setStartEndTrim(0f, 200f)
            setStyle(1)
            start()
        }
        setImageDrawable(progress)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        progress?.stop()
    }

}
