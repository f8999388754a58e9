/*
 * Marks click monitor URLs with the area that was clicked.
 */
package com.tapsdk.tapad.internal.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MonitorUrlUtils {

    /**
     * 为点击监测链接标记点击区域（0 按钮，1 热区）
     */
    public static List<String> buildClickUrls(List<String> urls, int index) {
        // Returns a new list, empty for null input. For example, a URL with query a=1 and index 1
        // becomes a=1&click_area=1.
        List<String> result = new ArrayList<>();
        if (urls == null) return result;
        for (String url : urls) {
            result.add(Uri.parse(url).buildUpon()
                    .appendQueryParameter("click_area", String.valueOf(index)).build().toString());
        }
        return result;
    }
}
