/*
 * Builds worker-side download tasks, either from a task id and URL or from a DownloadInfo, each
 * tied to a ValueStore, and turns a task into a model-package snapshot.
 */
package com.tencent.klevin.download.worker;

import android.content.Context;

import com.tencent.klevin.download.db.ValueStore;
import com.tencent.klevin.download.model.DownloadInfo;

public interface TaskFactory {
    DownloadTask.Builder createBuilder(ValueStore recorder, int taskId, String url);

    DownloadTask createTask(Context context, ValueStore recorder, int taskId, DownloadInfo info);

    com.tencent.klevin.download.model.DownloadTask createSnapshot(DownloadTask task);
}
