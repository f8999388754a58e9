/*
 * Two choices of network a download task may run on.
 */
package com.tencent.klevin.download.worker;

/**
 * 任务允许使用的网络
 */
public enum NetworkPolicy {
    WIFI,
    ALL_NETWORK
}
