/*
 * Stand-in for the Unity Ads SDK, 4.x API (not served): a banner size in dp.
 */
package com.unity3d.services.banners;

import android.content.Context;

public class UnityBannerSize {

    final int width;
    final int height;

    UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** 728 by 90 on screens at least 728 dp wide, else 320 by 50. */
    public static UnityBannerSize getDynamicSize(Context context) {
        float widthDp = context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density;
        return widthDp >= 728 ? new UnityBannerSize(728, 90) : new UnityBannerSize(320, 50);
    }
}
