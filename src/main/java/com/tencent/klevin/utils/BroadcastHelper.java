/*
 * Lazily creates one helper that holds the application context, and stamps each intent with the
 * app's package before sending it, so only receivers in this app get it.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the SDK's broadcasts to the app's own package only.
 */
public class BroadcastHelper {

    private static volatile BroadcastHelper instance;

    private final Context context;

    private BroadcastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field; the first caller's context wins, and later
     * context arguments are ignored.
     */
    public static BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BroadcastHelper.class) {
                if (instance == null) {
                    instance = new BroadcastHelper(context);
                }
            }
        }
        return instance;
    }

    public void sendBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
