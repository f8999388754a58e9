package com.tencent.klevin.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL checks.
 */
public class UrlUtils {

    /** True when the URL is empty or has no scheme, so no intent or request can be made from it. */
    public static boolean isInvalid(String url) {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(Uri.parse(url).getScheme());
    }
}
