package com.tencent.klevin.base.log;

/**
 * Receives every {@link KlevinLog} line, by level: v verbose, d debug, i info, w warn, e error,
 * s severe.
 */
public interface IARMLogPrinter {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable th);

    void s(String tag, String msg);
}
