/*
 * Immutable record of one worker's timings and counters, produced by the nested Builder that
 * DownloadWorker fills while it runs. The add methods accumulate over calls, the set methods
 * overwrite, and incrementRetryCount counts up by one; build copies the current values into a new
 * WorkerStats, so each snapshot stays fixed while the builder keeps changing.
 */
package com.tencent.klevin.download.worker;

public class WorkerStats {
    public final int workerId;
    public final long connectTime;
    public final long totalTime;
    public final long readTime;
    public final long writeTime;
    public final long sleepTime;
    public final int retryCount;
    public final int redirectCount;
    /**
     * Bytes per millisecond of the last streamed body; 0 when never set.
     */
    public final long speed;

    /**
     * Byte range taken from the worker's slice; both stay 0 when the worker had none.
     */
    public final long rangeStart;
    public final long rangeEnd;
    @Override
    public String toString() {
        return "WORKER_ID=[" + workerId + "]" +
                " (" + rangeStart + "-" + rangeEnd + ")," +
                " conn_t=[" + connectTime + "]," +
                " total_t=[" + totalTime + "]" +
                " read_t=[" + readTime + "]," +
                " write_t=[" + writeTime + "]," +
                " sleep_t=[" + sleepTime + "]," +
                " retry_t=[" + retryCount + "]," +
                " 302=[" + redirectCount + "]," +
                " speed=[" + speed + "]";
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private WorkerStats(int workerId, long connectTime, long totalTime, long readTime, long writeTime,
                        long sleepTime, int retryCount, int redirectCount, long speed, long rangeStart, long rangeEnd) {
        this.workerId = workerId;
        this.connectTime = connectTime;
        this.totalTime = totalTime;
        this.readTime = readTime;
        this.writeTime = writeTime;
        this.sleepTime = sleepTime;
        this.retryCount = retryCount;
        this.redirectCount = redirectCount;
        this.speed = speed;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    /**
     * Fields start at zero and keep their values across build calls.
     */
    public final static class Builder {
        long connectTime;
        long totalTime;
        long readTime;
        long writeTime;
        long sleepTime;
        int retryCount;
        int redirectCount;
        long speed;
        long rangeStart;
        long rangeEnd;
        int workerId;

        public Builder addConnectTime(long connectTime) {
            this.connectTime += connectTime;
            return this;
        }

        /**
         * Adds to the stored id instead of replacing it; after one call on a fresh builder, as
         * DownloadWorker's constructor makes, the id equals the argument.
         */
        public Builder addWorkerId(int workerId) {
            this.workerId += workerId;
            return this;
        }

        public Builder addWriteTime(long writeTime) {
            this.writeTime += writeTime;
            return this;
        }

        public Builder setSpeed(long speed) {
            this.speed = speed;
            return this;
        }

        public Builder setRangeStart(long rangeStart) {
            this.rangeStart = rangeStart;
            return this;
        }

        public Builder setRangeEnd(long rangeEnd) {
            this.rangeEnd = rangeEnd;
            return this;
        }

        public Builder setReadTime(long readTime) {
            this.readTime = readTime;
            return this;
        }

        public Builder setTotalTime(long totalTime) {
            this.totalTime = totalTime;
            return this;
        }

        public Builder incrementRetryCount() {
            retryCount++;
            return this;
        }

        public Builder addSleepTime(long sleepTime) {
            this.sleepTime += sleepTime;
            return this;
        }

        public Builder setRedirectCount(int redirectCount) {
            this.redirectCount = redirectCount;
            return this;
        }

        /**
         * Each call returns a new object with the values as they are at that moment.
         */
        public WorkerStats build() {
            return new WorkerStats(workerId, connectTime, totalTime,
                    readTime, writeTime, sleepTime, retryCount, redirectCount, speed, rangeStart, rangeEnd);
        }
    }
}
