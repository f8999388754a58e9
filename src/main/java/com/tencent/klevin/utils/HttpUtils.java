package com.tencent.klevin.utils;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * The ad that the current thread's HTTP work is for, set and reset around it by the click path.
 */
public class HttpUtils {

    private static final ThreadLocal<AdInfo> AD_INFO = new ThreadLocal<>();

    public static void setAdInfo(AdInfo adInfo) {
        AD_INFO.set(adInfo);
    }

    public static void resetAdInfo() {
        AD_INFO.remove();
    }
}
