// Stand-in for PictureSelector (com.luck.picture.lib.tools.DoubleUtils): double-tap guard.
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public class DoubleUtils {
    private static final long INTERVAL = 800;
    private static long lastClick;

    /** True when called again within 800 ms of the last call that returned false. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
