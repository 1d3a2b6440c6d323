/*
 * Shows short toasts through the application context. Any toast this class showed earlier is
 * cancelled first, so rapid calls replace the message instead of queueing behind it.
 */
package com.drabenor.xyzx.utils;

import android.widget.Toast;

import com.drabenor.xyzx.App;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(String str) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.instance.getApplicationContext(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 提示信息
     *
     * @param resourceId 提示信息资源ID
     */
    public static void showToast(int resourceId) {
        // Resolves the string resource and delegates, so it shares the same cancel-then-show
        // behaviour.
        showToast(App.getInstance().getApplicationContext().getResources().getString(resourceId));
    }

}
