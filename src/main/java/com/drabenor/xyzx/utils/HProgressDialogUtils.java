/*
 * Keeps at most one horizontal progress dialog: showing replaces any earlier one, setProgress
 * updates it, and cancel dismisses and forgets it.
 */
package com.drabenor.xyzx.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 水平进度条对话框（0~100），同一时间只有一个
 */
public class HProgressDialogUtils {
    private static ProgressDialog dialog;

    public static void showHorizontalProgressDialog(Activity activity, String msg, boolean cancelable) {
        // The earlier dialog is dismissed first so two never stack.
        cancel();
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a maximum of 100, setProgress takes a percentage.
        dialog.setMax(100);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        // Outside taps never close it, even when cancelable lets the back key do so.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void setProgress(int progress) {
        // Ignored when no dialog exists.
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even if the dialog was not showing, so later setProgress calls do nothing.
        dialog = null;
    }
}
