/*
 * Immutable settings for the downloader, created only through Builder. The private constructor
 * rejects non-positive redirect and concurrency limits with IllegalArgumentException, while the
 * optional component fields may stay null. Builder starts at 10 redirects, 4 simultaneous
 * downloads and resume off. It offers setters only for resume, log adapter and file checker, so
 * code outside this package keeps the other defaults.
 */
package com.tencent.klevin.download.model;

import com.tencent.klevin.download.buffer.FileChecker;
import com.tencent.klevin.download.executor.ThreadExecutor;
import com.tencent.klevin.download.network.TaskStore;
import com.tencent.klevin.download.util.LogAdapter;
import com.tencent.klevin.download.worker.TaskExecutor;

/**
 * Downloader运行所需要的相关条件或参数
 *
 */
public final class DownloadConfig {
    // 1、最多支持重定向次数
    public final int maxRedirectedTimes;

    // 2、同时下载数量
    public final int maxDownloadCountSameTime;

    // 3.断点续传开关
    public final boolean allowResume;

    // 4、可为null
    public final TaskExecutor taskExecutor;

    // 5、可为null
    public final TaskStore taskStore;

    // 6、可为null
    public final ThreadExecutor threadExecutor;

    // 7、可为null
    public final LogAdapter logAdapter;

    // 8、可为null
    public final FileChecker fileChecker;

    // 参数校验
    private DownloadConfig(
            int maxRedirectedTimes,
            int maxDownloadCountSameTime,
            boolean allowResume,
            TaskExecutor taskExecutor,
            TaskStore taskStore,
            ThreadExecutor threadExecutor,
            LogAdapter logAdapter,
            FileChecker fileChecker) {
        // Builder fields are package-private, so same-package code can assign them directly. These
        // checks are what reject zero or negative limits, and they fire at build() time.
        if (maxRedirectedTimes <= 0) {
            throw new IllegalArgumentException("config.maxRedirectedTimes must bigger than zero");
        }
        if (maxDownloadCountSameTime <= 0) {
            throw new IllegalArgumentException("config.maxDownloadCountSameTime must bigger than zero");
        }
        this.maxRedirectedTimes = maxRedirectedTimes;
        this.maxDownloadCountSameTime = maxDownloadCountSameTime;
        this.allowResume = allowResume;
        this.taskExecutor = taskExecutor;
        this.taskStore = taskStore;
        this.threadExecutor = threadExecutor;
        this.logAdapter = logAdapter;
        this.fileChecker = fileChecker;
    }

    /**
     * Fluent builder: each setter returns this. build() can be called repeatedly, and each call
     * makes a new config from the builder's current values.
     */
    public static final class Builder {
        int maxRedirectedTimes = 10;
        int maxDownloadCountSameTime = 4;
        boolean allowResume = false;
        TaskExecutor taskExecutor;
        TaskStore taskStore;
        ThreadExecutor threadExecutor;
        LogAdapter logAdapter;
        FileChecker fileChecker;
        public Builder() {
        }

        public Builder setAllowResume(boolean allowResume) {
            this.allowResume = allowResume;
            return this;
        }

        public Builder setLogAdapter(LogAdapter logAdapter) {
            this.logAdapter = logAdapter;
            return this;
        }

        public Builder setFileChecker(FileChecker fileChecker) {
            this.fileChecker = fileChecker;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(maxRedirectedTimes, maxDownloadCountSameTime, allowResume,
                    taskExecutor, taskStore, threadExecutor, logAdapter, fileChecker);
        }

    }
}
