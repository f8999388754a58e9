/*
 * Writes SDK debug and error messages to Android's log under the tag TapAD.
 */
package com.tapsdk.tapad.internal.utils;

import android.util.Log;

public class TapADLogger {

    private static final String TAG = "TapAD";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
