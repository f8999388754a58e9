/*
 * Supplies the default TaskStore: every createRequest call returns a newly constructed
 * DownloadRequest, never a shared one.
 */
package com.tencent.klevin.download.network;

import com.tencent.klevin.download.core.net.DownloadRequest;

public class DefaultTaskStore implements TaskStore {
    @Override
    public DownloadRequest createRequest() {
        return new DownloadRequest();
    }
}
