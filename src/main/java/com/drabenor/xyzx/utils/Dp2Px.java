/*
 * Converts dp to pixels for the current display density.
 */
package com.drabenor.xyzx.utils;

import android.content.Context;

public class Dp2Px {

    /**
     * dp 转 px（四舍五入）
     */
    public static int convert(Context context, int dp) {
        // Adding 0.5 before truncating rounds: 10 dp at density 1.5 gives 15, and 3 dp at 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
