/*
 * Scales by display density and rounds; e.g. 10 dp at density 2.75 is 27.5, which rounds to 28 px.
 */
package com.tencent.klevin.utils;

import android.content.Context;

/**
 * dp and px.
 */
public class DimensionUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
