/*
 * A LinearLayout that decides when to take vertical drags away from a scrolling child. On attach
 * it picks that child, preferring the first RecyclerView and otherwise using the current page of a
 * ViewPager. During a gesture it records the down point and leaves small or mostly horizontal
 * moves to the children. It intercepts a downward drag once the child is at its top, and an upward
 * drag if setCanScrollUp enabled it.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.jetbrains.anko.dip

class InterceptLinearLayout : LinearLayout {
    private var scrollChild:View?=null
    //是否可以上滑
    private var canScrollUp=false

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet)

    var downX=0f
    var downY=0f
    /**
     * Stored because, when a child takes the gesture, this layout's own listener never receives
     * ACTION_DOWN. onInterceptTouchEvent forwards it here so the listener still gets the start
     * point.
     */
    private var listener:OnTouchListener?=null

    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(l: OnTouchListener?) {
        super.setOnTouchListener(l)
        listener=l
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action){
            MotionEvent.ACTION_DOWN->{
                downX=ev.rawX
                downY=ev.rawY
                //传递给触摸监听
                listener?.onTouch(this,ev)
                return false
            }
            MotionEvent.ACTION_MOVE-> {
                // Below 8dp of vertical travel nothing is intercepted, whatever the horizontal
                // movement.
                if (Math.abs(ev.rawY-downY)<context.dip(8)){
                    //让子View响应
                    return false
                }
                val offsetX=ev.rawX-downX
                val offsetY=ev.rawY-downY
                //非纵向滑动不拦截
                if (Math.abs(offsetX)>Math.abs(offsetY)){
                    return super.onInterceptTouchEvent(ev)
                }
                //滚动子View已到顶时拦截下滑, 允许上滑时拦截上滑
                return if (scrollChild!=null){
                    when {
                        // canScrollVertically(-1) returning false means the child is already at
                        // its top, so a further downward drag goes to this layout.
                        ev.rawY>downY&&scrollChild?.canScrollVertically(-1)==false-> true
                        canScrollUp&&ev.rawY<downY->true
                        else->false
                    }
                }else{
                    super.onInterceptTouchEvent(ev)
                }
            }
            else-> return super.onInterceptTouchEvent(ev)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val views=this.getChildren().flatMap { if (it is ViewGroup)sequenceOf<View>(it)+it.getChildren() else arrayListOf(it).asSequence() }
        // Only direct children and their direct children are searched, so a RecyclerView nested
        // any deeper is not found.
        scrollChild=views.firstOrNull { it is RecyclerView }
            ?: if (views.firstOrNull { it is ViewPager } != null)(views.first { it is ViewPager } as ViewPager).getChildAt((views.first { it is ViewPager } as ViewPager).currentItem)else null
    }

    private fun ViewGroup.getChildren(): Sequence<View> {
        return object :Sequence<View>{
            override fun iterator(): Iterator<View> {
                return this@getChildren.iterator()
            }
        }
    }

    private fun ViewGroup.iterator(): MutableIterator<View> = object: MutableIterator<View> {
        private var index = 0

        override fun hasNext(): Boolean = index < childCount

        override fun next(): View {
            val view = getChildAt(index++)
            if (view != null) return view
            throw IndexOutOfBoundsException()
        }

        override fun remove() {
            // Steps the index back after removal, so the next call returns the child that shifted
            // into the freed slot.
            removeViewAt(--index)
        }
    }



    fun setCanScrollUp(canScrollUp:Boolean){
        this.canScrollUp=canScrollUp
    }
}
