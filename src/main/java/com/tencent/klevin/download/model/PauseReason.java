/*
 * DefaultTaskDao persists these by ordinal, so existing constants must keep their order.
 */
package com.tencent.klevin.download.model;

/**
 * 任务暂停（或中止）的原因
 */
public enum PauseReason {
    NONE,
    MANUAL,
    NO_NETWORK,
    AUTO_PAUSE,
    REMOVE,
    RESTART
}
