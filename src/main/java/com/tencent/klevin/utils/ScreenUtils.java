/*
 * Reads the current display metrics and configuration of the given context's resources, so width
 * and height follow the orientation in effect at the call.
 */
package com.tencent.klevin.utils;

import android.content.Context;

/**
 * The screen's size in px.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
