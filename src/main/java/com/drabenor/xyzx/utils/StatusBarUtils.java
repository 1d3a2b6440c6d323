/*
 * Lays the activity's content under a transparent status bar, then fills that area with a colored
 * view. addStatusViewWithColor adds or recolors one tagged view on the decor and pads the content
 * down by the same height; removeEmptyStatusHight removes the view and the padding. The tag lets
 * both methods find the single view again.
 */
package com.drabenor.xyzx.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.drabenor.xyzx.R;

/**
 * 沉浸式状态栏：内容铺到状态栏下，再用一块同高的色块补在顶部
 */
public class StatusBarUtils {
    /**
     * Tag used by both add and remove to find the colored view within the decor.
     */
    private static final String STATUS_VIEW_TAG = "status_bar_view";

    public static void fullScreenAndTranslateStatusColor(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared because it would draw its own scrim;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // These layout flags let the content extend up under the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 在状态栏位置放一块颜色，内容下移一个状态栏高度
     */
    public static void addStatusViewWithColor(Activity activity, @ColorRes int colorRes) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The height comes from the app's dimension resource, not from the system bar.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.statusbar_height);
        View statusView = decor.findViewWithTag(STATUS_VIEW_TAG);
        // An existing view is reused, so repeated calls only change its color rather than stacking
        // views.
        if (statusView == null) {
            statusView = new View(activity);
            statusView.setTag(STATUS_VIEW_TAG);
            decor.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        statusView.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        // Content is pushed down by the same height so it starts below the colored view; any
        // earlier padding on it is replaced.
        activity.findViewById(android.R.id.content).setPadding(0, height, 0, 0);
    }

    /**
     * 横屏全屏时去掉状态栏色块和内容的下移
     */
    public static void removeEmptyStatusHight(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View statusView = decor.findViewWithTag(STATUS_VIEW_TAG);
        if (statusView != null) {
            decor.removeView(statusView);
        }
        // The padding is reset to zero even when no colored view was found.
        activity.findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
    }
}
