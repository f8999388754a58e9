/*
 * Read-only view that DownloadService hands out, reading each value from the wrapped model task at
 * the time of the call instead of copying it at construction.
 */
package com.tencent.klevin.download.apkdownloader;

import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.DownloadStatus;

/**
 * 一个 APK 下载任务的状态（取自下载器的任务快照）
 */
public class DownloadTask {
    private final com.tencent.klevin.download.model.DownloadTask task;

    DownloadTask(com.tencent.klevin.download.model.DownloadTask task) {
        this.task = task;
    }

    // 已下载完成，文件还在
    public boolean isFinished() {
        // COMPLETE alone is not enough: if the file has since been deleted this returns false.
        return task.status == DownloadStatus.COMPLETE && task.isFileExists();
    }

    public DownloadStatus getStatus() {
        return task.status;
    }

    // 百分比
    public int getProgress() {
        return task.progress;
    }

    public String getFilePath() {
        return task.getFilePath();
    }

    // 失败时的错误码与信息
    public DownloadError getError() {
        return task.error;
    }

    public String getDownloadUrl() {
        return task.url;
    }

    public String getPackageName() {
        return task.packageName;
    }
}
