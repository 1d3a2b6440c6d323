/*
 * Tells whether a context can still take an image load.
 */
package com.drabenor.xyzx.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {

    /**
     * Glide 不能加载到已销毁的页面
     */
    public static boolean isValidContextForGlide(Context context) {
        // Null is never valid; an Activity is valid only while neither destroyed nor finishing;
        // any other context, such as the application, counts as valid.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }
}
