/*
 * Builds the download services from a DownloadConfig. It falls back to built-in defaults for the
 * task executor, task store and thread executor when the config leaves them null. The network
 * monitor and buffer pool are always created here, while the callback dispatcher is the shared
 * process-wide singleton.
 */
package com.tencent.klevin.download.worker;

import android.content.Context;

import com.tencent.klevin.download.buffer.BufferManager;
import com.tencent.klevin.download.buffer.BufferPool;
import com.tencent.klevin.download.buffer.FileChecker;
import com.tencent.klevin.download.core.DownloadComponents;
import com.tencent.klevin.download.core.net.DownloadRequest;
import com.tencent.klevin.download.executor.DefaultThreadExecutor;
import com.tencent.klevin.download.executor.ThreadExecutor;
import com.tencent.klevin.download.model.DownloadConfig;
import com.tencent.klevin.download.network.AndroidNetworkMonitor;
import com.tencent.klevin.download.network.DefaultTaskStore;
import com.tencent.klevin.download.network.NetworkMonitor;
import com.tencent.klevin.download.network.TaskStore;
import com.tencent.klevin.download.util.LogAdapter;
import com.tencent.klevin.download.util.Logger;

class DownloadComponentsImpl implements DownloadComponents {

    private final int maxRedirectCount;
    private final int maxDownloadCount;

    private final TaskExecutor taskExecutor;
    private final TaskStore taskStore;
    private final NetworkMonitor networkMonitor;
    private final ThreadExecutor threadExecutor;
    private FileChecker fileChecker;
    private final boolean resumeSupported;
    /**
     * One buffer pool per components instance, returned on every getBufferManager call.
     */
    private BufferManager bufferManager = new BufferPool();


    DownloadComponentsImpl(Context context, DownloadConfig options) {

        LogAdapter logAdapter = options.logAdapter;
        if (logAdapter != null) {
            // Installed first and globally through the static Logger, so messages logged from here
            // on go to the configured adapter.
            Logger.setLogAdapter(logAdapter);
        }

        this.maxRedirectCount = options.maxRedirectedTimes;
        this.maxDownloadCount = options.maxDownloadCountSameTime;
        this.taskExecutor = (options.taskExecutor == null) ? DownloadExecutors.getExecutor() : options.taskExecutor;
        this.taskStore = (options.taskStore == null) ? new DefaultTaskStore() : options.taskStore;
        this.networkMonitor = new AndroidNetworkMonitor(context);
        // The network monitor is created on the line before because the default thread executor is
        // built around it.
        this.threadExecutor = (options.threadExecutor == null) ? new DefaultThreadExecutor(this.networkMonitor) : options.threadExecutor;
        // No default here: getFileChecker returns null when the config has none.
        this.fileChecker = options.fileChecker;
        this.resumeSupported = options.allowResume;
    }

    @Override
    public boolean isResumeSupported() {
        return resumeSupported;
    }

    @Override
    public ThreadExecutor getThreadExecutor() {
        return this.threadExecutor;
    }

    @Override
    public RetryPolicy createRetryPolicy() {
        // A new policy on each call, so each caller gets its own retry count and timeouts.
        return new NetworkConfigurator();
    }

    @Override
    public DownloadRequest createRequest() {
        return taskStore.createRequest();
    }

    @Override
    public int getMaxDownloadCount() {
        return maxDownloadCount;
    }

    @Override
    public int getMaxRedirectCount() {
        return maxRedirectCount;
    }

    @Override
    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    @Override
    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    @Override
    public TaskListener getCallbackDispatcher() {
        // Every instance returns the same dispatcher, so listeners added through one manager also
        // hear events reported through another.
        return CallbackDispatcher.getInstance();
    }

    @Override
    public FileChecker getFileChecker() {
        return fileChecker;
    }

    @Override
    public BufferManager getBufferManager() {
        return bufferManager;
    }
}
