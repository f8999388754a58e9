/*
 * Accumulates a per-worker trace in a StringBuffer, whose methods are synchronized, prefixing
 * entries with the worker id and optionally stamping them with elapsed realtime.
 */
package com.tencent.klevin.download.core.util;

import android.os.SystemClock;

/**
 * 一个 worker 的过程记录，出错时整段写入日志
 */
public class LogBuilder {
    private final StringBuffer log = new StringBuffer();
    private int id;

    public void reset() {
        log.setLength(0);
    }

    public LogBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public LogBuilder begin() {
        log.append('[').append(id).append(']');
        return this;
    }

    public LogBuilder append(String tag, boolean withTime, Object... args) {
        log.append(tag);
        if (withTime) {
            // elapsedRealtime counts milliseconds since boot, so stamps order events but are not
            // wall-clock times.
            log.append('@').append(SystemClock.elapsedRealtime());
        }
        for (Object arg : args) {
            // Each argument follows a comma, e.g. append("read", false, 3, 4) adds read,3,4.
            log.append(',').append(arg);
        }
        return this;
    }

    public StringBuffer getLog() {
        return log;
    }
}
