/*
 * Supplies a worker's timeouts and retry decisions, and collects connect times and written bytes
 * from it.
 */
package com.tencent.klevin.download.worker;

public interface RetryPolicy {
    int getConnectTimeout();
    int getReadTimeout();
    boolean canRetry();
    int getRetryDelay();
    void recordConnectTime(long connectTime);
    void addWrittenBytes(long bytesWritten);
    int getRetryCount();
}
