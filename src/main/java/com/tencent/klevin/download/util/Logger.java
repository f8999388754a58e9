/*
 * Sends each download log line to KlevinLog at the matching level and then, when one is set, to
 * the LogAdapter installed with setLogAdapter; log() behaves exactly like debug().
 */
package com.tencent.klevin.download.util;

import com.tencent.klevin.base.log.KlevinLog;

/**
 * 下载模块的日志：写入 KlevinLog，并交给设置的 LogAdapter
 */
public final class Logger {
    /**
     * volatile so an adapter set on one thread is seen by print on every other.
     */
    private static volatile LogAdapter logAdapter;

    public static void setLogAdapter(LogAdapter adapter) {
        logAdapter = adapter;
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        KlevinLog.debug(tag, msg);
        print(tag, msg);
    }

    public static void warn(String tag, String msg) {
        KlevinLog.warn(tag, msg);
        print(tag, msg);
    }

    public static void error(String tag, String msg) {
        KlevinLog.error(tag, msg);
        print(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        KlevinLog.logException(tag, msg, t);
        // The adapter gets the Throwable's toString after ": " rather than a stack trace.
        print(tag, msg + ": " + t);
    }

    private static void print(String tag, String msg) {
        // Read once into a local so a concurrent setLogAdapter(null) between the check and the
        // call cannot null it out.
        LogAdapter adapter = logAdapter;
        if (adapter != null) {
            adapter.print(tag, msg);
        }
    }
}
