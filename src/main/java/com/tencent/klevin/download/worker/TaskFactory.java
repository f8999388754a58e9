package com.tencent.klevin.download.worker;

import android.content.Context;

import com.tencent.klevin.download.db.ValueStore;
import com.tencent.klevin.download.model.DownloadInfo;

public interface TaskFactory {
    DownloadTask.Builder createBuilder(ValueStore db, int taskId, String file);

    DownloadTask createTask(Context context, ValueStore db, int id, DownloadInfo info);

    com.tencent.klevin.download.model.DownloadTask createSnapshot(DownloadTask worker);
}
