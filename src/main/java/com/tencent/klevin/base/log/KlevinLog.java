/*
 * Static logging front end: each call writes to Android logcat first, then, if a printer has been
 * set, passes the same tag and message to it at the matching level. The short aliases and the
 * Throwable variants all funnel into debug, warn or logException. Only logException and e keep the
 * Throwable itself; the other Throwable variants fold it into the debug text through its toString.
 */
package com.tencent.klevin.base.log;

import android.util.Log;

/**
 * The SDK's log: writes to logcat and hands each line to the printer that is set (LogReporter's,
 * which turns lines into log records).
 */
public class KlevinLog {

    /**
     * Volatile so a printer set on one thread is seen by others. Each method copies it into a
     * local before the null check, so a concurrent setPrinter(null) between the check and the call
     * cannot cause a null dereference.
     */
    private static volatile IARMLogPrinter printer;

    public static void setPrinter(IARMLogPrinter logPrinter) {
        printer = logPrinter;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        IARMLogPrinter p = printer;
        if (p != null) {
            p.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        IARMLogPrinter p = printer;
        if (p != null) {
            p.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        IARMLogPrinter p = printer;
        if (p != null) {
            p.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        IARMLogPrinter p = printer;
        if (p != null) {
            p.e(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable th) {
        debug(tag, msg + ": " + th);
    }

    public static void logException(String tag, String msg, Throwable th) {
        Log.e(tag, msg, th);
        IARMLogPrinter p = printer;
        if (p != null) {
            p.e(tag, msg, th);
        }
    }

    public static void debug(String tag, String msg, Throwable th) {
        debug(tag, msg + ": " + th);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg, Throwable th) {
        logException(tag, msg, th);
    }
}
