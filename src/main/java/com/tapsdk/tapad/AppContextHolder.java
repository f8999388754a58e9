package com.tapsdk.tapad;

import android.content.Context;

/**
 * The application context that the caches and stores use. The SDK's host sets it; null until then.
 */
public class AppContextHolder {

    public static Context appContext;
}
