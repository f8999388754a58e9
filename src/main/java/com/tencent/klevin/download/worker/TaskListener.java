/*
 * Receives status changes of download tasks and lets model-level task listeners be registered.
 */
package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.DownloadStatus;

public interface TaskListener {
    void onStateChanged(DownloadStatus status, DownloadTask task);
    void addListener(com.tencent.klevin.download.model.TaskListener listener);
}
