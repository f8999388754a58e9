/*
 * Contract for reading the current NetworkState and for receiving each later change through
 * onNetworkSwitch on registered listeners.
 */
package com.tencent.klevin.download.network;

/**
 * 网络状态及其变化
 */
public interface NetworkMonitor {
    NetworkState getNetworkState();

    void addListener(Listener listener);

    interface Listener {
        void onNetworkSwitch(NetworkState state);
    }
}
