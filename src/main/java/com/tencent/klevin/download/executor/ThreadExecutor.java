package com.tencent.klevin.download.executor;

/**
 * DownloadConfig 可设置的执行者（下载模块未调用其成员）
 */
public interface ThreadExecutor {
}
