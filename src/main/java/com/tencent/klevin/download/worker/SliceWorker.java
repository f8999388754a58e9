/*
 * Contract for running a whole download task: start begins it, stop halts it with a pause reason,
 * cancel discards it, and the single Listener given to setListener hears whether the task
 * completed, failed with a DownloadError, or stopped with a reason.
 */
package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.PauseReason;

public interface SliceWorker {
    /**
     * 执行该worker
     */
    void start();

    /**
     * 中止该worker
     *
     * @param reason 中止原因{@link PauseReason} 枚举
     */
    void stop(PauseReason reason);

    /**
     * 设置监听器
     *
     * @param listener 监听器{@link Listener}
     */
    void setListener(Listener listener);

    void cancel();

    DownloadTask getTask();

    /**
     * sliceWorker results callback
     */
    interface Listener {
        void onTaskComplete(SliceWorker sliceWorker, DownloadTask task);
        void onTaskError(SliceWorker sliceWorker, DownloadTask task, DownloadError error);
        void onTaskStopped(SliceWorker sliceWorker, DownloadTask task, PauseReason reason);
    }
}
