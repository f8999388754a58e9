/*
 * DefaultTaskDao applies this to every task it creates or loads and keeps whatever it returns.
 */
package com.tencent.klevin.download.core.intercept;

import com.tencent.klevin.download.model.DownloadType;
import com.tencent.klevin.download.worker.DownloadTask;

/**
 * 任务建立或读出时经过的拦截器，可替换任务
 */
public interface TaskInterceptor {
    DownloadTask intercept(DownloadType downloadType, DownloadTask task);
}
