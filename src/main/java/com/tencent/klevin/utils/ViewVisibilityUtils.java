package com.tencent.klevin.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

/**
 * Whether a view is seen on the screen.
 */
public class ViewVisibilityUtils {

    /**
     * True when the view is shown with at least minAlpha, at least minPercent of its area is on the screen, and
     * (checkScreenOn) the screen is on.
     */
    public static boolean isViewVisible(Context context, View view, int minPercent, double minAlpha, boolean checkScreenOn) {
        if (view == null || !view.isShown() || view.getAlpha() < minAlpha) {
            return false;
        }
        if (checkScreenOn) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isInteractive()) {
                return false;
            }
        }
        Rect rect = new Rect();
        long area = (long) view.getWidth() * view.getHeight();
        return area > 0 && view.getGlobalVisibleRect(rect)
                && (long) rect.width() * rect.height() * 100 >= area * minPercent;
    }
}
