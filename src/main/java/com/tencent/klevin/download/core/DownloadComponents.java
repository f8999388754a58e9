/*
 * Contract bundling the services and limits used by downloads: thread and task executors, retry
 * policies, requests, caps on concurrent downloads and redirects, network monitoring, listener
 * dispatch, file freshness checks and buffers. Callers obtain all of them from one object instead
 * of building each one.
 */
package com.tencent.klevin.download.core;

import com.tencent.klevin.download.buffer.BufferManager;
import com.tencent.klevin.download.buffer.FileChecker;
import com.tencent.klevin.download.core.net.DownloadRequest;
import com.tencent.klevin.download.executor.ThreadExecutor;
import com.tencent.klevin.download.network.NetworkMonitor;
import com.tencent.klevin.download.worker.RetryPolicy;
import com.tencent.klevin.download.worker.TaskExecutor;
import com.tencent.klevin.download.worker.TaskListener;

public interface DownloadComponents {

    boolean isResumeSupported();

    ThreadExecutor getThreadExecutor();

    RetryPolicy createRetryPolicy();

    DownloadRequest createRequest();

    int getMaxDownloadCount();

    int getMaxRedirectCount();

    NetworkMonitor getNetworkMonitor();

    TaskExecutor getTaskExecutor();

    TaskListener getCallbackDispatcher();

    FileChecker getFileChecker();

    BufferManager getBufferManager();
}
