/*
 * Shows a full-width popup at the bottom of a parent view.
 */
package com.drabenor.xyzx.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowUtils {

    /**
     * 在 parent 底部弹出 content，点外面关闭
     */
    public static PopupWindow createWindowAtLocation(Context context, View parent, View content) {
        // The last argument makes the popup focusable, so it takes key events and the back key.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the popup react to outside touches on older Android versions.
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        window.setOutsideTouchable(true);
        // Shown at once and returned, so the caller can dismiss it later.
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return window;
    }
}
