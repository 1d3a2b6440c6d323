/*
 * Vertical bar that fills upward from the bottom by a given fraction over a light grey rounded
 * background, painting the fill with a top-to-bottom gradient. setColors and setPercent store
 * their values, rebuild the shader and rectangles from the current size and request a redraw.
 * onSizeChanged does the same once the view has a size and clears the lock that stops onDraw
 * before then.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import org.jetbrains.anko.dip

class TripEventBarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint = Paint().apply {
        isAntiAlias = true
    }
    private val rect = RectF()
    private val bgPaint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#EFEFEF")
    }
    private var bgRect = RectF()
    /**
     * Stays true until the first onSizeChanged call, so nothing is drawn while width and height
     * are still zero.
     */
    private var lock = true

    private var percent: Float = 0.0f
    private var startColor: Int = 0
    private var endColor: Int = 0

    fun setColors(startColor: Int, endColor: Int) {
        this.startColor = startColor
        this.endColor = endColor

        prepare()

        postInvalidate()
    }

    fun setPercent(percent: Float) {
        this.percent = percent

        prepare()

        postInvalidate()
    }

    private fun prepare() {
        // The gradient spans the whole view height, not only the filled part, so a short fill
        // shows mostly the colours near endColor.
        paint.shader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            startColor, endColor, Shader.TileMode.CLAMP
        )

        bgRect.left = 0f
        bgRect.top = 0f
        bgRect.right = width.toFloat()
        bgRect.bottom = height.toFloat()

        rect.left = 0f
        // percent is a fraction of the height: with height 200 and percent 0.25 the top is 150,
        // which fills the bottom quarter.
        rect.top = (height * (1 - percent))
        rect.right = width.toFloat()
        rect.bottom = height.toFloat()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)


        lock = false
        prepare()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (lock) return
        // Both shapes use the same 5dp radius, so the fill's bottom corners line up with the
        // background's.
        val radius = context.dip(5).toFloat()
        canvas.drawRoundRect(bgRect, radius, radius, bgPaint)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
