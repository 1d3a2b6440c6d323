/*
 * Registers on the content view's layout passes and, on each pass, compares the visible window
 * frame with the root height to decide whether the soft keyboard is open. The listener is called
 * only when that state changes, with the keyboard height on show and 0 on hide.
 */
package com.drabenor.xyzx.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出与收起的监听：内容区可见高度比根视图矮出四分之一以上时视为键盘弹出
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mContentView;
    private KeyBoardListener mListener;
    /**
     * Last reported state; false at first, so the first open is reported.
     */
    private boolean mShowing;

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        // Registered at construction, so layout passes are checked even before a listener is set.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        int height = mContentView.getRootView().getHeight();
        // The root's part below the visible frame: a 2000 px root with the frame ending at 1200
        // gives 800, above 2000 / 4 = 500, so the keyboard counts as shown.
        int keyboardHeight = height - r.bottom;
        boolean showing = keyboardHeight > height / 4;
        // The state is only recorded when a listener exists, so a listener set later still gets
        // the first change.
        if (showing != mShowing && mListener != null) {
            mShowing = showing;
            mListener.onKeyboardChange(showing, showing ? keyboardHeight : 0);
        }
    }
}
