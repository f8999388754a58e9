/*
 * DefaultTaskDao reads these back by ordinal and treats COMPLETE and DELETE as finished.
 */
package com.tencent.klevin.download.model;

/**
 * 任务状态（序号存入数据库 status 列）
 */
public enum DownloadStatus {
    NONE,
    CREATE,
    WAITING,
    START,
    PROGRESS,
    PAUSE,
    COMPLETE,
    FAILED,
    DELETE,
    RESTART
}
