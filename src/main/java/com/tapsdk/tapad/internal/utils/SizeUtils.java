/*
 * Checks whether an app size string can be shown.
 */
package com.tapsdk.tapad.internal.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SizeUtils {

    private static final Pattern SIZE = Pattern.compile("(\\d+(\\.\\d+)?)\\s*([KMGT]?B)?", Pattern.CASE_INSENSITIVE);

    /**
     * 可展示的大小：正数，可带单位，如 "45.6MB"
     */
    public static boolean isValidSize(String size) {
        if (size == null) return false;
        Matcher m = SIZE.matcher(size.trim());
        // "45.6MB" and "12 kb" pass, since the unit is optional and case-insensitive; "0MB", "MB"
        // and "0.0" fail the match or the positive check.
        return m.matches() && Double.parseDouble(m.group(1)) > 0;
    }
}
