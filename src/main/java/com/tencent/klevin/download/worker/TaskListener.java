package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.core.TaskError;

public interface TaskListener {
    void onStateChanged(DownloadStatus status, DownloadTask task);
    void onError(TaskError error);
}
