package com.tencent.klevin.base.webview;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Whether the X5 engine can be used.
 */
public class X5Util {

    /** True once the X5 core has been loaded in this process. */
    public static boolean isTbsCoreInited(Context context) {
        return QbSdk.isTbsCoreInited();
    }
}
