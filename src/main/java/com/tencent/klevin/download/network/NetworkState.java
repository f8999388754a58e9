/*
 * The four network kinds a NetworkMonitor reports to its listeners.
 */
package com.tencent.klevin.download.network;

/**
 * 当前网络：无网络、移动网络、WIFI、其他（如以太网，按 WIFI 对待）
 */
public enum NetworkState {
    NO_NETWORK,
    MOBILE,
    WIFI,
    QUEEN
}
