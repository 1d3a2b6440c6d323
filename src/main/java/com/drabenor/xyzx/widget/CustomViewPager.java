package com.drabenor.xyzx.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off for every instance at once: while TABDISALLOW
 * (selection mode) or CHILDREQUESTDISINTERCEPT (a child's full-screen preview is open) is set, it
 * neither intercepts nor handles touches, so they stay with its pages.
 */
public class CustomViewPager extends ViewPager {
    public static boolean TABDISALLOW = false;
    public static boolean CHILDREQUESTDISINTERCEPT = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !TABDISALLOW && !CHILDREQUESTDISINTERCEPT && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !TABDISALLOW && !CHILDREQUESTDISINTERCEPT && super.onTouchEvent(ev);
    }
}
