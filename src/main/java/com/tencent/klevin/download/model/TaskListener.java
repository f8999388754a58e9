/*
 * Callback receiving a task's new status together with its snapshot.
 */
package com.tencent.klevin.download.model;

/**
 * 监听DownloadTask变化接口
 * @see #onResult
 */
public interface TaskListener {
    void onResult(DownloadStatus status, DownloadTask task);
}
