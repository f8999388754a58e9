/*
 * Holds the given NetworkMonitor and adds no behavior to ThreadExecutor, which declares no
 * members.
 */
package com.tencent.klevin.download.executor;

import com.tencent.klevin.download.network.NetworkMonitor;

public class DefaultThreadExecutor implements ThreadExecutor {
    private final NetworkMonitor networkMonitor;

    public DefaultThreadExecutor(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
    }
}
