package com.tencent.klevin.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainThreadRunner {

    private static volatile Handler handler;

    private static Handler handler() {
        Handler h = handler;
        if (h == null || h.getLooper() != Looper.getMainLooper()) {
            h = new Handler(Looper.getMainLooper());
            handler = h;
        }
        return h;
    }

    /** Runs the task now when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler().post(task);
        }
    }

    /** Same as {@link #runOnUiThread}. */
    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        handler().postDelayed(task, delayMs);
    }

    /** Drops the task's pending runs. */
    public static void remove(Runnable task) {
        handler().removeCallbacks(task);
    }
}
