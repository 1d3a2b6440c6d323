/*
 * Writes Android log messages under tags prefixed with a fixed debug or call tag, so a tag of
 * "net" logs as "Xyzx_debug__net".
 */
package com.drabenor.xyzx.utils;

import android.util.Log;

/**
 * 打印日志
 */

public class L {
    /**
     * Gates every method here except er, which always logs.
     */
    private static boolean DEBUG = true;
    private static String TAG = "Xyzx_debug";
    private static String TAG_CALL = "Xyzx_Call";


    /**
     * 打印错误信息
     */
    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);

        }
    }

    /**
     * 打印错误信息
     */
    public static void e(String tag, String msg) {
        if (DEBUG) {
                Log.e(TAG + "__" + tag, msg);

        }
    }
    /**
     * 打印错误信息
     */
    public static void er(String tag, String msg) {
        Log.e(TAG + "__" + tag, msg);
    }

    /**
     * 打印错误消息
     */
    public static void ec(String tag, String msg) {
        // Uses the call tag prefix instead of the debug one.
        if (DEBUG)
            Log.e(TAG_CALL + "__" + tag, msg);
    }

    /**
     * 打印调试信息
     */
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(TAG + "__" + tag, msg);
        }
    }

    public static void i(String tip) {
        if (DEBUG)
            Log.i(TAG, tip);
    }


}
