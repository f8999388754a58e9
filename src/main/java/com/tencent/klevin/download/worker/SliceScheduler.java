/*
 * Controls a download task's lifecycle: start, pause with a reason, resume, restart and remove,
 * plus running posted runnables.
 */
package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.PauseReason;

interface SliceScheduler {
    void restartDownloadTask(DownloadTask task);

    void resumeDownloadTask(DownloadTask task, boolean ignoreReason);

    void pauseDownloadTask(DownloadTask task, PauseReason reason);

    void startDownloadTask(DownloadTask task);

    void removeDownloadTask(DownloadTask task);

    void post(Runnable runnable);
}
