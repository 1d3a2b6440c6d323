/*
 * Drives a slide-up panel by changing the RelativeLayout top margin of contentView: 0 is fully
 * shown, hideMargin leaves only stickHeight visible, and minMargin is the overscroll stop. Touches
 * on contentView go to a GestureDetector whose callbacks (this class) drag the panel by half the
 * finger travel, snap it on fling or tap, and let release() pick the nearest stop when the
 * detector does not consume the lifting event. Every margin change goes through moveTo or
 * smoothMoveTo, which call notifyProgress so centerBg and spaceView fade as the panel closes.
 * lastStatus records the last chosen stop and decides the fling direction.
 */
package com.daldatec.ecall.module.trip

import android.animation.ValueAnimator
import android.support.v4.view.GestureDetectorCompat
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.ui.InterceptLinearLayout
import com.drabenor.xyzx.utils.L

/**
 * 滑动面板控制器
 */
class SlideManager(private val contentView: View,
                   private val centerBg: View,
                   val stickHeight: Int,
                   contentHeight: Int,
                   private var totalHeight: Int,
                   private val minMargin: Int) : GestureDetector.OnGestureListener {
    private val detector = GestureDetectorCompat(contentView.context, this)
    /**
     * Holds the top margin at gesture start; onDown overwrites it before onScroll reads it.
     */
    private var downMargin = -99
    /**
     * Margin at which the panel is hidden, e.g. contentHeight 500 and stickHeight 100 give 400.
     */
    private val hideMargin = contentHeight - stickHeight
    private var lastStatus = Status.SHOW
    private var lastNotifyProgress = 0f

    enum class Status {
        SHOW, HIDE, OVERSCROLL
    }

    init {
        resetListener()
        // The panel starts hidden, so the SHOW set on lastStatus above never takes effect.
        lastStatus = Status.HIDE
        val margin = when (lastStatus) {
            Status.HIDE -> hideMargin
            else -> {
                0
            }
        }
        moveTo(margin)
        centerBg.alpha = 0f
        contentView.findViewById<View>(R.id.spaceView).alpha = 0F
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (isShowing()) {
            hide()
        } else {
            show()
        }
        return true
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    /**
     * Records the current margin so that onScroll measures the drag from where the panel was at
     * touch-down.
     */
    override fun onDown(e: MotionEvent): Boolean {
        val params = contentView.layoutParams as RelativeLayout.LayoutParams
        downMargin = params.topMargin
        L.e("onDown -----" + downMargin)
        return true
    }

    /**
     * Picks a stop from lastStatus and the sign of velocityY (positive means downward): SHOW goes
     * down to hide or up to overscroll, HIDE goes up to show and otherwise stays hidden,
     * OVERSCROLL goes down to show and otherwise stays overscrolled.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        L.e("onFling -----")
        when (lastStatus) {
            Status.SHOW -> {
                if (velocityY > 0) {
                    hide()
                } else {
                    overScroll()
                }
            }
            Status.HIDE -> {
                if (velocityY < 0) {
                    show()
                } else {
                    hide()
                }
            }
            Status.OVERSCROLL -> {
                if (velocityY > 0) {
                    show()
                } else {
                    overScroll()
                }
            }
        }
        return true
    }

    override fun onScroll(downEvent: MotionEvent, moveEvent: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        L.e("onScroll -----" + (downMargin + ((moveEvent.rawY - downEvent.rawY) * 0.5).toInt()))
        // Uses raw screen Y at half rate, e.g. a 200 px downward drag from margin 0 moves to 100;
        // moveTo limits only the lower end, at minMargin.
        moveTo((downMargin + (((moveEvent.rawY - downEvent.rawY) * 0.5)).toInt()))
        return true
    }

    private fun resetListener() {
        contentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // release() runs only when the detector did not consume the up or cancel event;
                // returning true keeps the rest of the gesture coming to this view.
                if (!detector.onTouchEvent(event)) {
                    when (event.action) {
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> release()
                    }
                }
                return true
            }
        })
    }

    private fun smoothMoveTo(margin: Int) {
        // Tells the InterceptLinearLayout it may scroll up for every target except minMargin.
        setContentViewHide(margin != minMargin)
        val params = contentView.layoutParams as RelativeLayout.LayoutParams
        // Animates over 300 ms from the current margin, reassigning the layout params on each
        // frame so the new margin is laid out and the fade follows.
        val animator: ValueAnimator = ValueAnimator.ofInt(params.topMargin, margin)
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            params.topMargin = it.animatedValue as Int
            contentView.layoutParams = params
            notifyProgress()
        }
        animator.start()
    }

    private fun moveTo(margin: Int) {
        setContentViewHide(margin != minMargin)
        val params = contentView.layoutParams as RelativeLayout.LayoutParams
        // Clamps only at minMargin, so values above hideMargin pass through unchanged.
        params.topMargin = if (margin < minMargin) {
            minMargin
        } else {
            margin
        }
        contentView.layoutParams = params
        notifyProgress()
    }

    private fun setContentViewHide(canScrollUp: Boolean) {
        if (contentView is InterceptLinearLayout) {
            (contentView as InterceptLinearLayout).setCanScrollUp(canScrollUp)
        }
    }

    /**
     * Snaps to the nearest stop. With minMargin -200, margin -120 doubles to -240, which is below
     * -200, so the panel overscrolls, while -80 gives -160 and shows. For margin 0 or more with
     * hideMargin 400, margin 150 is 150 from 0 and 250 from 400, so the panel shows.
     */
    private fun release() {
        L.e("release----")
        val params: RelativeLayout.LayoutParams = contentView.layoutParams as RelativeLayout.LayoutParams
        val margin = params.topMargin
        val absMargin = Math.abs(margin)
        val absHideMargin = Math.abs(margin - hideMargin)
        if (margin < 0) {
            if (margin * 2 < minMargin) {
                overScroll()
            } else {
                show()
            }
        } else if (absMargin < absHideMargin) {
            show()
        } else {
            hide()
        }
    }

    fun show() {
        lastStatus = Status.SHOW
        smoothMoveTo(0)
    }

    fun hide() {
        lastStatus = Status.HIDE
        smoothMoveTo(hideMargin)
    }

    fun overScroll() {
        lastStatus = Status.OVERSCROLL
        smoothMoveTo(minMargin)
    }

    fun isShowing(): Boolean {
        // Any margin at or above the top, overscroll included, counts as showing, so a tap from
        // overscroll hides the panel.
        return getMargin() <= 0
    }

    fun isHiding(): Boolean {
        return getMargin() == hideMargin
    }

    private fun notifyProgress() {
        val params: RelativeLayout.LayoutParams = contentView.layoutParams as RelativeLayout.LayoutParams
        // Progress is 0 when shown and 1 when hidden. To limit alpha updates, only the two
        // endpoints and steps of at least 0.05 since the last notified value change the alpha.
        var progress: Float = params.topMargin.toFloat() / hideMargin.toFloat()
        if (progress == 0f || progress == 1f || Math.abs(lastNotifyProgress - progress) >= 0.05f) {
            changeAlpha(progress)
            lastNotifyProgress = progress
        }
    }

    private fun getMargin(): Int {
        val params = contentView.layoutParams as RelativeLayout.LayoutParams
        return params.topMargin
    }

    private fun changeAlpha(progress: Float) {
        // Alpha is 1 minus progress, floored at 0 and scaled by 0.95. For example, margin 100 of
        // 400 gives 0.75 × 0.95 = 0.7125, and overscroll pushes progress below 0, so the alpha
        // rises above 0.95.
        val alpha = (1 - progress)
        val newAlpha = if (alpha < 0f) {
            0f
        } else {
            alpha
        }
        centerBg.alpha = newAlpha * 0.95f
        contentView.findViewById<View>(R.id.spaceView).alpha = newAlpha * 0.95f
    }

}
