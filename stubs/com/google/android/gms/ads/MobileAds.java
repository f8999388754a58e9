/*
 * Stand-in for the Google Mobile Ads SDK, 17.x API (not served): app-wide init and sound settings.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and app id are required");
        }
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }
}
