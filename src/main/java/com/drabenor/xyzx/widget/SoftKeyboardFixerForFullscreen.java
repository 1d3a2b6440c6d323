/*
 * Shrinks the activity's content view to the visible window area while a soft keyboard covers a
 * large part of the window, and restores full height when it goes. A global-layout listener calls
 * fit() on every layout pass, and fit compares the visible bottom edge with the root view's
 * height.
 */
package com.drabenor.xyzx.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面里 adjustResize 不起作用：软键盘弹出时把内容区高度缩到可见区域，收起时还原，
 * 输入框才不会被键盘挡住
 */
public class SoftKeyboardFixerForFullscreen {

    private final View content;
    private final ViewGroup.LayoutParams params;
    private int lastVisibleHeight;

    public static void assistActivity(Activity activity) {
        // No reference is kept here: the listener registered in the constructor holds the instance
        // for as long as the view tree holds the listener.
        new SoftKeyboardFixerForFullscreen(activity);
    }

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fit();
            }
        });
    }

    private void fit() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom;
        // lastVisibleHeight starts at 0, so the first pass always runs; returning early afterwards
        // stops the requestLayout below from feeding endless resizes.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        // Example: root 1920, visible bottom 1100; 820 covered is more than 480, so the height
        // becomes 1100. With bottom 1920 nothing is covered and the height returns to
        // MATCH_PARENT.
        int fullHeight = content.getRootView().getHeight();
        // 被挡住超过四分之一屏才当作键盘
        params.height = fullHeight - visibleHeight > fullHeight / 4 ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }
}
