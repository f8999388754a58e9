/*
 * Retry policy that also tunes its own timeouts from measured throughput. Callers feed it written
 * byte counts and the last connect time. Each canRetry call first evaluates the window since the
 * first recorded bytes, adjusting connect and read timeouts and possibly raising the retry limit,
 * then compares the retry count with that limit. getRetryDelay both advances the count and picks
 * the wait.
 */
package com.tencent.klevin.download.worker;

import android.os.SystemClock;

import com.tencent.klevin.download.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

class NetworkConfigurator implements RetryPolicy {
    /**
     * Indexed after the increment, so entry 0 is never used: the first delays are 2000, 4000,
     * 3000, and from the ninth call on every delay is 2000.
     */
    private static final int[] retryDelays = {2000, 2000, 4000, 3000, 4000, 2000, 2000, 3000, 4000};

    private int connectTimeout = 10000;
    private int readTimeout = 15000;
    private int maxRetryTimes = 5;

    private AtomicInteger retryCount = new AtomicInteger(0);

    private long downloadedBytes = 0L;
    private long evaluationStart = 0L;
    private long connectTime = 0L;

    private void evaluate() {
        long currentTime = SystemClock.elapsedRealtime();
        // 检查是否已经启动评估计时
        if (evaluationStart > 0L) {
            long timeDiff = currentTime - evaluationStart;
            if (timeDiff > 0L) {
                // 计算下载速度 (Bytes / ms * 1000 -> Bytes / s)
                float speed = (float) downloadedBytes / (float) timeDiff * 1000.0F;
                long finalSpeed = (long) speed;

                SpeedLevel level;
                int timeout = 0;
                int maxRetry = 0;
                int readT = 0;

                // Example: 1048576 bytes over 4000 ms is 262144 B/s, below 550 KB/s, so the level
                // is MEDIUM: a connect time of 8000 becomes 12000 and the read timeout becomes
                // 20000.
                if (finalSpeed < 150L * 1024L) { // 150 KB/s
                    level = SpeedLevel.LOW;
                    timeout = (int) (connectTime * 2.0F);
                    maxRetry = 10;
                    readT = 30000;
                } else if (finalSpeed < 550L * 1024L) {
                    timeout = (int) (connectTime * 1.5F);
                    maxRetry = 10;
                    readT = 20000;
                    level = SpeedLevel.MEDIUM;
                } else if (finalSpeed < 2L * 1024L * 1024L) {
                    timeout = (int) (connectTime * 1.2F);
                    maxRetry = 5;
                    readT = 20000;
                    level = SpeedLevel.HIGH;
                } else {
                    level = SpeedLevel.EXCELLENT;
                    timeout = (int) connectTime;
                    maxRetry = 5;
                    readT = 15000;
                }

                // The retry limit only ever grows, so a slow window followed by a fast one keeps
                // the limit at 10.
                maxRetryTimes = Math.max(maxRetryTimes, maxRetry);
                // The scaled connect time is clamped to 10000..30000, so a zero connect time still
                // yields 10000.
                timeout = Math.max(10000, timeout);
                timeout = Math.min(timeout, 30000);

                connectTimeout = timeout;
                readTimeout = readT;

                Logger.debug("KLEVINSDK_DOWNLOAD::Configurator", "[UPDATE_CONFIGURATOR] usedTime=[" + timeDiff + "],speed=[" + finalSpeed + "],conn_time=[" + connectTime + "],downloading_bytes=[" + downloadedBytes + "],level=[" + level + "],maxRetryTimes=[" + maxRetryTimes + "],readTimeout=[" + readTimeout + "],connTimeout=[" + timeout + "]");
                // Clears the window so the next measurement starts from the next written bytes.
                resetStats();
                return;
            }
        }

        Logger.debug("KLEVINSDK_DOWNLOAD::Configurator", "[IGNORE_START_EVALUATE]");
    }

    private void resetStats() {
        downloadedBytes = 0L;
        evaluationStart = 0L;
        connectTime = 0L;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public int getRetryDelay() {
        int increment = retryCount.incrementAndGet();
        return (increment >= retryDelays.length) ? 2000 : retryDelays[increment];
    }

    @Override
    public boolean canRetry() {
        evaluate();
        return retryCount.get() < maxRetryTimes;
    }

    @Override
    public int getRetryCount() {
        return retryCount.get();
    }

    @Override
    public void addWrittenBytes(long bytes) {
        downloadedBytes += bytes;
        if (evaluationStart == 0L) {
            evaluationStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void recordConnectTime(long time) {
        connectTime = time;
    }

    enum SpeedLevel {
        LOW,
        MEDIUM,
        HIGH,
        EXCELLENT,
        UNKNOWN
    }
}
