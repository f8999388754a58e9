/*
 * Decides whether an ad gets a click hot zone, based on its interaction's floating layer style.
 */
package com.tapsdk.tapad.internal.utils;

import com.tapsdk.tapad.model.entities.InteractionInfo;

public class InteractionUtils {

    /**
     * 悬浮层样式为 1 时，广告上方有一块与按钮等效的点击热区
     */
    public static boolean supportsHotZone(InteractionInfo info) {
        // A null interaction gives false.
        return info != null && info.floatingLayerStyle == 1;
    }
}
