/*
 * DefaultTaskDao stores and reads these by ordinal, so the constant order must stay fixed.
 */
package com.tencent.klevin.download.model;

/**
 * 探测请求的结果：服务器是否支持断点续传（Range）
 */
public enum DetectResult {
    NONE,
    SUPPORT_RESUME,
    NON_SUPPORT_RESUME
}
