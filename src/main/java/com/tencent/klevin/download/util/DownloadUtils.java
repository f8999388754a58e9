/*
 * Static helpers for the download code: case-insensitive URL scheme tests, a redirect status
 * check, lenient number parsing, file-name cleanup and the current time.
 */
package com.tencent.klevin.download.util;

/**
 * 下载模块的小工具
 */
public final class DownloadUtils {

    public static boolean isHttpUrl(String url) {
        return url != null && url.regionMatches(true, 0, "http://", 0, 7);
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }

    public static boolean isRedirect(int httpCode) {
        // Only these five codes count; 300 and 304 give false.
        return httpCode == 301 || httpCode == 302 || httpCode == 303 || httpCode == 307 || httpCode == 308;
    }

    // 无法解析时返回 -1
    public static long toLong(String value) {
        // Example: " 42 " gives 42, while null throws inside the try and, like "abc", gives -1,
        // the same as a real "-1".
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // 去掉文件名中不能使用的字符
    public static String sanitizeFileName(String fileName) {
        // Backslash, slash, colon, *, ?, quote, <, >, | and whitespace each become _, so "a b:c"
        // turns into "a_b_c".
        return fileName.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    // 下载中的临时文件名
    public static String toTempFileName(String fileName) {
        return fileName + ".tmp";
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
