/*
 * Keeps one shared progress dialog and closes it only for the activity that owns it.
 */
package com.drabenor.xyzx.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 圆形进度对话框；版本检查结束时关闭（CheckVersionManager 检查前不显示，此时没有可关闭的）
 */
public class CProgressDialogUtils {
    private static ProgressDialog dialog;

    public static void cancelProgressDialog(Activity activity) {
        // A call from another activity leaves the dialog alone; the owner's call dismisses it if
        // showing and drops the reference.
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
